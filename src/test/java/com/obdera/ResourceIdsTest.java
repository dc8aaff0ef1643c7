package com.obdera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import com.obdera.res.Res;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fixed ids that the code holds resolve through the built resources to their own names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void handWrittenIdsResolveToTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("app_name", res.getResourceEntryName(AppResources.Strings.app_name));
        assertEquals("surfaceview", res.getResourceEntryName(AppResources.Id.surfaceview));
        assertEquals("feedback_content", res.getResourceEntryName(Res.Id.feedback_content));
        assertEquals(AppResources.Strings.app_name, com.obdera.chinaacc.phone.R.string.app_name);
        // the UnionPay plugin that UnionPayer installs, the player's handout errors
        assertEquals("uppay_plugin", res.getResourceEntryName(com.obdera.recharge.PayResourceIds.PluginIds.uppay_plugin));
        assertEquals("player_error_timelist_parse", res.getResourceEntryName(com.obdera.classroom.ClassroomStrings.StringIds.player_error_timelist_parse));
    }
}
