/*
 * Loads the site's properties from assets through ConfigManager and checks the joined login
 * address. It checks that every value is non-empty with no trailing slash. A uid written through
 * AppPreferences must be read back by AccountPreferences and stored in the preferences file named
 * by "appname". RequestCodec's password encoding must decode back to the original text.
 */
package com.obdera.frame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdera.frame.crypto.RequestCodec;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {

    @Test
    public void theSiteSettingsLoadFromAssetsAndFeedThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().load(context, "@site7.example" + ".properties");
        Properties p = ConfigManager.instance().getConfig();
        // "courseapi" ends without a slash and "USER_LOGIN" starts with one, so plain
        // concatenation yields exactly one separator.
        assertEquals("http://127.0.0.1/courseapi/member/login", p.getProperty("courseapi") + p.getProperty("USER_LOGIN"));
        assertEquals("/daytest/questions", p.getProperty("DAYTEST_GETQUESTIONANDOPTIONS_INTERFACE4.0"));
        for (String key : p.stringPropertyNames()) {
            String value = p.getProperty(key);
            // The key is the assertion message, so a failure names the property at fault.
            assertTrue(key, value.length() > 0 && !value.endsWith("/"));
        }
        // getAccount returns the name the file was loaded under, without its ".properties" suffix.
        assertEquals("@site7.example", ConfigManager.getInstance().getAccount());

        // UserPrefs opens the file named by "appname"; AppPreferences writes through it.
        UserPrefs.init(context);
        AppPreferences.setUid("42");
        assertEquals("42", AccountPreferences.getUid());
        assertEquals("42", context.getSharedPreferences(p.getProperty("appname"), 0).getString("preference_uid", ""));

        // The round trip must keep the space inside the text.
        assertEquals("pass 1", RequestCodec.decodeRequestData(RequestCodec.encodePassword("pass 1")));
    }
}
