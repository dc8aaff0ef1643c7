/*
 * Exercises LoginActivity end to end against the local backend server by filling the LoginView
 * fragment's fields and pressing its button. The helpers open a fresh activity, submit the form,
 * and run the main looper until the screen starts another activity or time runs out. Another
 * helper reads the login toast's text. refusedWith combines them for every case where the screen
 * must stay and show a string resource. Other tests cover registration through RegisterHelper, an
 * offline login from the saved user table, the device-limit reset page and the device-removal
 * page. Those use signIn to log in from another device directly over HTTP.
 */
package com.obdera.chinaacc.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.TabMainActivity;
import com.obdera.chinaacc.phone.login.dao.UserDao;
import com.obdera.chinaacc.phone.login.model.LoginResult;
import com.obdera.chinaacc.phone.login.widget.LoginView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.data.SelectInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen against the backend stand-in, through its form: the reply codes LoginActivity
 * handles (0 → main tabs, with a 101 "token expired" first; -1, -5 and -14 → the app's message and
 * the screen stays; -12 → the device reset page), an empty field that the form refuses, and the page that
 * lists and removes a user's devices (LoginOutDeviceActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void startBackend() {
		// Runs once before any test in the class, since every test here talks to the backend.
		BackendServer.ensureStarted();
	}

	/**
	 * Runs before every test, so a login left by an earlier test cannot make the next one start
	 * logged in.
	 */
	@org.junit.Before
	public void loggedOut() {
		// the session flag is kept in preferences that outlive one test's application
		com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance().setBooleanValue("extra-login", false);
	}

	/**
	 * setup takes the activity through create, start and resume, so its fragments exist by the
	 * time submit looks for the form.
	 */
	private static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void submit(LoginActivity activity, String name, String password) {
		LoginView form = null;
		// The form is the LoginView among the support fragments, and the last match wins. If there
		// is none, form stays null and setting the name throws.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof LoginView) {
				form = (LoginView) f;
			}
		}
		form.userNameEdit.setText(name);
		form.passwordEdit.setText(password);
		form.loginButton.performClick();
	}

	/** Runs the main looper until the screen starts another one; null if it does not within the time. */
	private static Intent next(LoginActivity activity, long ms) throws InterruptedException {
		// Each round moves the looper clock 100 ms and then sleeps 25 ms so background requests
		// can finish. The first started activity ends the wait.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
		}
		return null;
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// The text comes from the login_toast_txt view inside the toast's custom layout. The
		// result is null when no toast was shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.login_toast_txt)).getText().toString();
	}

	/**
	 * A refusal means no activity starts within 3 seconds, the latest toast shows the given
	 * string, the screen is not finishing, and no user is logged in.
	 */
	private static void refusedWith(String name, String password, int message) throws Exception {
		LoginActivity activity = open();
		submit(activity, name, password);
		assertNull(next(activity, 3000));
		assertEquals(activity.getString(message), toastText());
		assertFalse(activity.isFinishing());
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void aKnownUserLogsInAfterATokenRefreshAndReachesTheMainTabs() throws Exception {
		// a token the server never handed out: the first answer is 101, the app fetches a new one and tries again
		UserPrefs.getInstance().setToken("stale");
		UserPrefs.getInstance().setLongTime("1");
		LoginActivity activity = open();
		submit(activity, "student1", "secret1");
		// The time limit is 20 seconds because the 101 answer adds a token fetch and a second
		// login round trip before the next screen starts.
		Intent next = next(activity, 20000);
		String screen = next.getComponent().getClassName();
		// Either the main tabs or the exam-choice screen counts as success. The message names the
		// screen that actually opened.
		assertTrue(screen, TabMainActivity.class.getName().equals(screen) || CareExamActivity.class.getName().equals(screen));
		assertTrue(UserSession.isLoggedIn());
		assertEquals("100001", UserSession.getUid());
		assertTrue(UserDao.exists("100001"));
	}

	@Test
	public void aNewUserIsLoggedInRightAfterRegistering() throws Exception {
		// The handler records every message code the registration flow posts to the main looper,
		// in order of arrival.
		final java.util.List<Integer> results = new java.util.ArrayList<>();
		android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				results.add(msg.what);
			}
		};
		com.obdera.chinaacc.phone.login.model.RegisterInfo info = new com.obdera.chinaacc.phone.login.model.RegisterInfo();
		// The nanosecond remainder, at most eight digits, gives each run a user name the backend
		// has not yet registered.
		info.setUserName("fresh" + (System.nanoTime() % 100000000));
		info.setPassword("secret77");
		info.setPhone("13800000077");
		info.setEmail("");
		// a live token, as the login screen fetches before it signs in
		UserPrefs.getInstance().setToken("stale");
		LoginActivity activity = open();
		// requestToken replaces the stale token. The loop below waits, at most 200 rounds, until
		// the stored token is no longer stale.
		com.obdera.frame.analysis.TokenFetcher.requestToken(activity);
		for (int i = 0; i < 200 && "stale".equals(UserPrefs.getInstance().getToken()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		com.obdera.chinaacc.phone.login.util.RegisterHelper helper = new com.obdera.chinaacc.phone.login.util.RegisterHelper(activity, handler);
		helper.setRegisterInfo(info);
		helper.startRegister();
		// The wait ends on either 10000 or 10001, so a failed login stops it too and then fails
		// the list comparison.
		for (int i = 0; i < 200 && !results.contains(10000) && !results.contains(10001); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		// 20000: registered; 10000: the login that follows succeeded
		assertEquals(java.util.Arrays.asList(20000, 10000), results);
		assertTrue(UserSession.isLoggedIn());
	}

	@Test
	public void aWrongPasswordShowsTheAppsMessageAndStays() throws Exception {
		refusedWith("student1", "wrong", R.string.login_error_psw);
	}

	@Test
	public void anUnknownUserShowsTheAppsMessageAndStays() throws Exception {
		// The nanoTime suffix makes the name unknown to the backend.
		refusedWith("nobody" + System.nanoTime(), "secret1", R.string.login_error_username);
	}

	@Test
	public void aLockedAccountShowsTheAppsMessageAndStays() throws Exception {
		refusedWith("locked1", "secret4", R.string.login_accont_lock);
	}

	@Test
	public void anEmptyNameIsRefusedByTheForm() throws Exception {
		// The form refuses the empty name itself, so no screen starts and the toast asks for a
		// user name.
		refusedWith("", "secret1", R.string.login_input_username);
	}

	@Test
	public void aUserOverTheDeviceLimitResetsTheDevicesAndThenLogsIn() throws Exception {
		// traveller may use one device (a user of its own: the device it binds stays bound for later tests): another one signs in first
		signIn("traveller", "secret5", "another-device");

		// This device's login is now one more than traveller may have. The screen must open
		// ResetDeviceActivity with the user name instead of the main tabs.
		LoginActivity activity = open();
		submit(activity, "traveller", "secret5");
		Intent next = next(activity, 20000);
		assertEquals(ResetDeviceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("traveller", next.getStringExtra("userName"));

		// the reset page (what its WebView loads) unbinds the devices and tells the screen, which closes
		ResetDeviceActivity reset = Robolectric.buildActivity(ResetDeviceActivity.class, next).setup().get();
		// The page at the reset screen's URL must contain the clearDeviceSucess hook. The test
		// then calls the JavaScript interface directly, as the page's script would.
		assertTrue(get(reset.getUrl()).contains("clearDeviceSucess"));
		reset.new JavaScriptInterface().clearDeviceSucess();
		assertTrue(reset.isFinishing());
		// and this device may log in now
		LoginActivity again = open();
		// After the reset, logging in again on this device must start a screen and leave the
		// session logged in.
		submit(again, "traveller", "secret5");
		assertTrue(next(again, 20000) != null);
		assertTrue(UserSession.isLoggedIn());
	}

	@Test
	public void withoutANetworkASavedUserLogsInFromTheUserTable() throws Exception {
		// what a login on this device left (LoginDataController.storeCredentials)
		UserDao.insert("100003", "newcomer", com.obdera.frame.crypto.AesUtil.encrypt("100003", "secret3"));
		// The user row stores the password encrypted by AesUtil with uid 100003. The
		// changed-encryption flag and the account uid are set for that same uid.
		com.obdera.chinaacc.phone.app.settings.AppPreferences.getInstance().setChangeEncryptPsw("100003", true);
		com.obdera.frame.account.AccountPreferences.setUid("100003");
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device appear offline, so the login cannot reach the
		// backend and has to use the saved user.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		LoginActivity activity = open();
		submit(activity, "newcomer", "secret3");
		// The limit is only 5 seconds because no network round trip is expected.
		assertTrue(next(activity, 5000) != null);
		assertTrue(UserSession.isLoggedIn());
		assertEquals("100003", UserSession.getUid());
	}

	@Test
	public void theDevicePageListsAndRemovesTheDevicesOfTheUserWhoAsks() throws Exception {
		// student2, the second user of users.json, signed in on a desk computer
		assertEquals("0", new JSONObject(signIn("student2", "secret2", "desk-pc")).getString("code"));
		// the user and the chosen device as the screen reads them (LoginView puts the user name in sessionId)
		LoginResult user = new LoginResult();
		user.setSchoolId("100002");
		user.setSessionId("student2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOutDeviceActivity.class).putExtra("user", user)
				.putExtra("select", new SelectInfo("desk-pc"));
		LoginOutDeviceActivity devices = Robolectric.buildActivity(LoginOutDeviceActivity.class, intent).setup().get();
		// The device page is fetched over HTTP from the screen's own URL. It must list desk-pc and
		// wire its button to removeSuccess.
		String page = get(devices.getUrl());
		assertTrue(page, page.contains("desk-pc") && page.contains("JavaScriptInterface.removeSuccess()"));

		// the page's remove button tells the screen, which unbinds the device and closes
		devices.new JavaScriptInterface().removeSuccess();
		// Unbinding goes through the backend, so the loop waits up to 200 rounds for the screen to
		// finish.
		for (int i = 0; i < 200 && !devices.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		assertTrue(devices.isFinishing());
		// Fetching the same URL again confirms the server no longer lists desk-pc for this user.
		assertFalse(get(devices.getUrl()).contains("desk-pc"));
	}

	/** Signs the user in on the device mid straight at the backend, as another phone would; the reply. */
	private static String signIn(String name, String password, String mid) throws Exception {
		// The URLs, domain and key come from ConfigManager, so the request uses the same settings
		// as the app itself.
		Properties settings = ConfigManager.getInstance().getProperties();
		// The token reply's paramValue is decoded with RequestCodec into JSON holding the token
		// and its longtime.
		JSONObject token = new JSONObject(com.obdera.frame.crypto.RequestCodec.decodeRequestData(new JSONObject(
				get(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API"))).getString("paramValue")));
		String passwd = com.obdera.frame.crypto.RequestCodec.encodePassword(password);
		String domain = settings.getProperty("domain");
		// pkey is the MD5 of the name, domain, encoded password, the literal android, the
		// PERSONAL_KEY1 setting and the token, joined in that order.
		String pkey = com.obdera.frame.crypto.Md5Util.md5Utf8(name + domain + passwd + "android"
				+ settings.getProperty("PERSONAL_KEY1") + token.getString("token"));
		// Only the encoded password is URL-encoded. The name, domain, mid and ltime go out as they
		// are, which works for the plain values these tests use.
		return post(settings.getProperty("courseapi") + settings.getProperty("USER_LOGIN"), "username=" + name + "&passwd="
				+ java.net.URLEncoder.encode(passwd, "UTF-8") + "&domain=" + domain + "&mid=" + mid + "&ltime="
				+ token.getString("longtime") + "&pkey=" + pkey);
	}

	private static String get(String url) throws Exception {
		// Reads the whole body of a GET response as UTF-8 text.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String post(String url, String form) throws Exception {
		// setDoOutput makes the connection send the form as a UTF-8 POST body. The output stream
		// is closed before the reply is read.
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
