/*
 * Checks FileSpaceUtil under Robolectric. Its SD-card checks and storage path list are expected to
 * follow the shadowed external storage state. Its space queries are expected to give a real figure
 * for a folder that does not exist yet, and to return nothing for an empty or null path.
 */
package com.obdera.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileSpaceUtilTest {

    @Test
    public void sdCardChecksFollowTheStorageState() {
        // With the state set to removed, the card counts as unavailable and there is no space. The
        // external directory must also be left out of the storage paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(FileSpaceUtil.isSdCardAvailable());
        assertFalse(FileSpaceUtil.hasSpace());
        assertFalse(java.util.Arrays.asList(FileSpaceUtil.getStoragePaths())
                .contains(Environment.getExternalStorageDirectory().getPath()));
        // Once the state is mounted, the external directory is expected as the first storage path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileSpaceUtil.isSdCardMounted());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), FileSpaceUtil.getStoragePaths()[0]);
    }

    @Test
    public void spaceIsMeasuredOnTheNearestExistingFolder() {
        // This path under the temp dir does not exist, yet a positive figure is expected, so the
        // space has to come from an existing folder above it.
        String missing = new File(System.getProperty("java.io.tmpdir"), "no/such/dir").getPath();
        assertTrue(FileSpaceUtil.getAvailableSpace(missing) > 0);
        assertTrue(FileSpaceUtil.hasEnoughSpace(missing, 1));
        // Integer.MAX_VALUE is expected to exceed the free space, whatever unit hasEnoughSpace
        // counts in.
        assertFalse(FileSpaceUtil.hasEnoughSpace(missing, Integer.MAX_VALUE));
        // An empty path gives 0, and a null path gives no space rather than an exception.
        assertEquals(0, FileSpaceUtil.getAvailableSpace(""));
        assertFalse(FileSpaceUtil.hasAvailableSpace(null));
    }
}
