package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start the app"): starts the app from its launcher, SplashActivity,
 * with the backend stand-in running, waits for the next screen, prints which Activity shows and
 * writes a screenshot of it to target/start-&lt;Activity&gt;.png. Not part of the plain test run.
 *   -Dstart.user=NAME:PASSWORD   a saved user of the backend, logged in again by the splash
 *   -Dstart.guide=true           a first start: the guide is still to be shown
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.NoSandboxActivities.class })
public class StartApp {

	// Boolean.getBoolean reads the system property "start.guide" and is false when it is absent or
	// not "true".
	@Test
	public void start() throws Exception {
		BackendServer.ensureStarted();
		AppPreferences.getInstance().setShowGuide(Boolean.getBoolean("start.guide"));
		String user = System.getProperty("start.user", "");
		// Without a ':' the user is ignored and the app starts logged out. The split is at the
		// first ':', so the password may contain ':' but the name cannot.
		if (user.contains(":")) {
			String name = user.substring(0, user.indexOf(':'));
			AppPreferences.getInstance().setStringValue("uid", uidOf(name));
			UserSession.saveCookie(name);
			AppPreferences.getInstance().setUserPassword(user.substring(user.indexOf(':') + 1));
		}

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A longer wait than the tests use.
		Intent next = Screens.waitForNext(splash, 30000);
		if (next == null) {
			throw new AssertionError("the splash screen started no other screen within 30 s");
		}
		// The splash screen only records the intent under Robolectric, so the named Activity is
		// built here with that same intent.
		Activity screen = Robolectric.buildActivity(Class.forName(Screens.name(next)).asSubclass(Activity.class), next)
				.setup().get();
		// Gives the screen 2 s to load its content before it is drawn.
		Screens.settle(2000);

		View view = screen.getWindow().getDecorView();
		// createBitmap throws if the decor view has not been laid out and its width or height is
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Relative to the working directory. FileOutputStream fails if target does not exist.
		String file = "target/start-" + screen.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing: " + screen.getClass().getName()
				+ (UserSession.isLoggedIn() ? " (logged in as " + UserSession.getCookie() + ")" : " (logged out)"));
		System.out.println("Screenshot: " + file);
	}

	/** The saved uid that an earlier login of this user left on the device. */
	private static String uidOf(String name) throws Exception {
		// The first user with a matching username wins. For an unknown name the name itself is
		// used as the uid.
		JSONArray users = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/users.json")),
				StandardCharsets.UTF_8));
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (name.equals(u.getString("username"))) {
				return u.getString("uid");
			}
		}
		return name;
	}
}
