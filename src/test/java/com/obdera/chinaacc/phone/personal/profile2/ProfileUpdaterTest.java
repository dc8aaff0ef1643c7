/*
 * Checks ProfileUpdater.updateProfile against the local backend. Each test registers the three
 * parser modules, then runs update, which calls updateProfile with a field code and arguments. The
 * callback writes "ok" or the failure message into answer, and update polls until it is set. One
 * test changes the name and reads it back through a UserData ObjectRequest, waiting for a done
 * flag. The other changes the password and proves the change by signing in directly at USER_LOGIN
 * with a freshly fetched token. Each test then sets the value once more at the end, and the
 * password test puts the old password back.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;
import com.obdera.chinaacc.phone.personal.parser.CachedUserDataParser;
import com.obdera.chinaacc.phone.personal.parser.ModifyUserDataParser;
import com.obdera.chinaacc.phone.personal.parser.UserDataParser;
import com.obdera.chinaacc.phone.personal.profile.UserProfile;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.request.DataObserver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The profile editor's server side: a changed name comes back on the next load, a changed password signs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class ProfileUpdaterTest {
	/**
	 * The test application, which both updateProfile and setUp use.
	 */
	private Application app;
	/**
	 * Written by the callback and read by the tests; null means no answer has arrived yet.
	 */
	private String answer;

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// The modules are loaded before every test, so requests made in the test have these
		// parsers registered.
		ModuleManager.getInstance().loadModules(Arrays.<Module>asList(new UserDataParser(), new CachedUserDataParser(),
				new ModifyUserDataParser()));
	}

	@Test
	public void anEditedNameIsShownAfterAReloadFromTheServer() throws Exception {
		// The edit and the reload both act on the user with this uid.
		UserSession.setUid("100001");
		// With field 13 the only argument is the new name.
		update(13, "Lin Hua");
		assertEquals("ok", answer);
		// The name comes from a fresh server load, so it proves the change was stored on the
		// server.
		assertEquals("Lin Hua", reload().getName());
		// The name changes again; this result is not checked.
		update(13, "Lin Mei");
	}

	@Test
	public void aChangedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		UserSession.setUid("100003");
		// The direct logins below use this same name, "newcomer".
		UserSession.saveCookie("newcomer");
		// With field 17 the arguments are the old password and then the new one. A wrong old
		// password must fail.
		update(17, "wrongpw", "newpass3");
		// The failure message from onFailure is kept word for word.
		assertEquals("wrong password", answer);
		update(17, "secret3", "newpass3");
		assertEquals("ok", answer);
		// "0" is the backend's success code, so the new password signs in.
		assertEquals("0", login("newcomer", "newpass3"));
		// The old password is now refused with "-1".
		assertEquals("-1", login("newcomer", "secret3"));
		// Puts secret3 back, so a later run can again pass it as the old password.
		update(17, "newpass3", "secret3");
	}

	private void update(int field, String... args) throws Exception {
		// Cleared first, so the poll below waits for this call's answer and not the previous one.
		answer = null;
		ProfileUpdater.updateProfile(app, field, args, new ResultCallback<ProfileUpdater.UpdateResult>() {
			@Override
			public void onSuccess(ProfileUpdater.UpdateResult result) {
				answer = "ok";
			}

			@Override
			public void onFailure(String message) {
				answer = message;
			}
		});
		// Up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper to deliver a
		// callback that was posted to it.
		for (int i = 0; i < 200 && answer == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private UserProfile reload() throws Exception {
		final ObjectRequest<UserProfile> request = new ObjectRequest<UserProfile>(RequestType.UserData);
		// A one-element array lets the anonymous observer set a flag held in a final local.
		final boolean[] done = new boolean[1];
		request.setObserver(new DataObserver() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onError(Throwable error) {
				// An error ends the wait too; the result read afterwards is whatever the request
				// holds at that point.
				done[0] = true;
			}
		});
		request.execute();
		// The same polling as in update: sleep, then run the main looper's posted tasks.
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return request.getResult();
	}

	/** USER_LOGIN's reply code, signed as LoginRequest signs it. */
	private static String login(String username, String password) throws Exception {
		Properties settings = ConfigManager.getInstance().getProperties();
		// Fetches a new token from GET_TOKEN_API; its paramValue is encoded and holds the token
		// and its time.
		String reply = new String(new URL(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API")).openStream()
				.readAllBytes(), StandardCharsets.UTF_8);
		JSONObject token = new JSONObject(RequestCodec.decodeRequestData(new JSONObject(reply).getString("paramValue")));
		// Encodes the password the way the signed login expects it.
		String passwd = RequestCodec.encodePassword(password);
		String domain = settings.getProperty("domain");
		// pkey is the MD5 of username, domain, encoded password, "android", PERSONAL_KEY1 and the
		// token joined in that order; any other order gives a different hash.
		String pkey = Md5Util.md5Utf8(username + domain + passwd + "android" + settings.getProperty("PERSONAL_KEY1")
				+ token.getString("token"));
		// Text values are URL-encoded. ltime is the token's longtime, and mid is a fixed device
		// id.
		String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&passwd=" + URLEncoder.encode(passwd, "UTF-8")
				+ "&domain=" + URLEncoder.encode(domain, "UTF-8") + "&mid=test-device&ltime=" + token.getString("longtime")
				+ "&pkey=" + pkey;
		HttpURLConnection post = (HttpURLConnection) new URL(settings.getProperty("courseapi") + settings.getProperty("USER_LOGIN"))
				.openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Returns only the reply's code, which the test compares.
		return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("code");
	}
}
