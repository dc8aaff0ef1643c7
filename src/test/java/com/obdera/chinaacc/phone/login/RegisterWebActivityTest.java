package com.obdera.chinaacc.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.TabMainActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.analysis.TokenRefresher;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A new user registers in the registration page: the page's form goes to USER_REGISTER, and the
 * page it answers with hands the result to the app (JavaScriptInterface.registerFinished), which
 * logs the new user in and opens the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterWebActivityTest {

	@Test
	public void aNewUserRegistersAndIsLoggedIn() throws Exception {
		RegisterWebActivity activity = registerPage();
		activity.new JavaScriptInterface().registerFinished(registerNewUser());
		assertOpensTheMainTabsLoggedIn(activity);
	}

	@Test
	public void aNewUserIsLoggedInWhenThePageReportsOnTheBridgeThread() throws Exception {
		RegisterWebActivity activity = registerPage();
		String result = registerNewUser();
		// a WebView calls the page's JavaScriptInterface on a background thread of its own
		Thread bridge = new Thread(() -> activity.new JavaScriptInterface().registerFinished(result));
		bridge.start();
		bridge.join();
		assertOpensTheMainTabsLoggedIn(activity);
	}

	@Test
	public void anEmptyResultFromThePageShowsTheFailureMessage() throws Exception {
		RegisterWebActivity activity = Robolectric.buildActivity(RegisterWebActivity.class).setup().get();
		Thread bridge = new Thread(() -> activity.new JavaScriptInterface().registerFinished(""));
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("自动登录失败，没有返回值类型！", ShadowToast.getTextOfLatestToast());
	}

	private static RegisterWebActivity registerPage() throws Exception {
		BackendServer.ensureStarted();
		// the token that the app's start fetches (SplashActivity → TokenFetcher), which the login signs with
		AtomicBoolean token = new AtomicBoolean();
		new TokenRefresher() {
			@Override
			public void onTokenReady() {
				token.set(true);
			}
		}.requestToken(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 200 && !token.get(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return Robolectric.buildActivity(RegisterWebActivity.class).setup().get();
	}

	/** Registers a new user as the page's form does; returns what the answering page hands to registerFinished. */
	private static String registerNewUser() throws Exception {
		Properties settings = ConfigManager.getInstance().getProperties();
		String name = "web" + System.nanoTime();
		String page = post(settings.getProperty("courseapi") + settings.getProperty("USER_REGISTER"),
				"web=1&username=" + name + "&passwd=webpass1&mobile=13900000008");
		int start = page.indexOf("registerFinished('") + "registerFinished('".length();
		return page.substring(start, page.indexOf("')", start));
	}

	private static void assertOpensTheMainTabsLoggedIn(RegisterWebActivity activity) throws Exception {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(25);
		}
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(UserSession.isLoggedIn());
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
