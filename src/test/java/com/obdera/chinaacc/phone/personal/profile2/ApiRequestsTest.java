/*
 * Checks the SMS password reset against the local backend using the URLs that ApiRequests builds.
 * Setup loads the settings and user preferences. The test registers a new user with a phone number
 * unique to this run, asks for a code for a different phone and then for the registered one, and
 * compares the reply's verifycode with an MD5 hash it computes itself. Finally it tries
 * modifyPassword with a wrong code and then with the code the backend recorded as sent.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import backend.BackendServer;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.crypto.Md5Util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The password reset by SMS code, with the URLs GetMsmCodeActivity and ResetPwdActivity load:
 * the code goes to the user's own phone only, the reply holds the hash the screen checks the typed
 * code against, and only that code sets the new password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestsTest {
	private Properties settings;

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		UserPrefs.init(app);
		// Kept in a field for the URLs the test builds.
		settings = ConfigManager.getInstance().getProperties();
	}

	@Test
	public void thePasswordIsResetOnlyWithTheCodeSentToTheUsersPhone() throws Exception {
		// The nanoTime suffix gives each run a name the backend has not seen.
		String name = "reset" + System.nanoTime();
		// The remainder stays below 1000000000, so the number always has 11 digits and starts with
		// 13.
		String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
		// Registers through the same USER_REGISTER form the app's registration page posts; the
		// reply is read and discarded.
		post(settings.getProperty("courseapi") + settings.getProperty("USER_REGISTER"),
				"username=" + name + "&passwd=before1&mobile=" + phone);

		// This phone is not the user's own, so the reply code is "0".
		assertEquals("0", get(ApiRequests.sendVerifyCode(name, "13800000001")).getString("code"));
		JSONObject sent = get(ApiRequests.sendVerifyCode(name, phone));
		assertEquals("1", sent.getString("code"));
		// Reads from the test backend the code it recorded as sent to this phone.
		String sms = backend.MemberArea.sentCode(phone);
		// verifycode is the MD5 of the SMS code followed by USER_NOTIFY_KEY, so the screen can
		// check a typed code without the code itself.
		assertEquals(Md5Util.md5Utf8(sms + settings.getProperty("USER_NOTIFY_KEY")), sent.getString("verifycode"));

		// A wrong code ("x" plus the real one) is refused with "0".
		assertEquals("0", get(ApiRequests.modifyPassword(sent.getString("uid"), "after1", "x" + sms)).getString("code"));
		// The uid comes from the send-code reply, and the real code is accepted with "1".
		assertEquals("1", get(ApiRequests.modifyPassword(sent.getString("uid"), "after1", sms)).getString("code"));
	}

	/**
	 * Parses the whole reply body as a JSON object.
	 */
	private static JSONObject get(String url) throws Exception {
		return new JSONObject(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static void post(String url, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the reply waits until the server has finished the registration, so the steps
		// after it see the new user.
		post.getInputStream().readAllBytes();
	}
}
