/*
 * Checks three of Encode's native file calls against a temporary file. isEncode answers 0 for
 * plain text. Encodefile4self returns 0 and leaves the file's bytes as they were.
 * reEncodefile4self returns -1 for a path with no file behind it.
 */
package com.obdera.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Encode's native library (the libhproxy stand-in) loads, and its file calls keep a plain video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodeTest {
    /**
     * TemporaryFolder removes the folder after each test, so one run never sees another run's
     * video.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void plainVideoIsKeptAndTheCallsSucceed() throws Exception {
        File video = folder.newFile("videofile.mp4");
        byte[] content = "not really a video".getBytes(StandardCharsets.UTF_8);
        Files.write(video.toPath(), content);

        assertEquals(0, Encode.isEncode(video.getPath()));
        assertEquals(0, Encode.Encodefile4self(video.getPath(), "device-1"));
        assertArrayEquals(content, Files.readAllBytes(video.toPath()));
        // The path points into the temporary folder, but no file is ever created there.
        assertEquals(-1, Encode.reEncodefile4self(new File(folder.getRoot(), "missing.mp4").getPath(), "device-1"));
    }
}
