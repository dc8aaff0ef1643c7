package com.obdera.chinaacc.phone.app.ui;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Runs the app's screens under Robolectric: its main looper is paused and Volley answers on other threads. */
public final class Screens {

	private Screens() {
	}

	/** Draws the laid-out view (a screen's decor view, a dialog's, a popup's) into a bitmap, as the phone shows it. */
	public static void draw(View view) {
		// A view that was never laid out has zero size, and Bitmap.createBitmap would throw on it.
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * The saved student1 of an earlier start, as the splash finds it. Statics outlive a test's
	 * application: the database an earlier test left open and its logout flag go first.
	 */
	static void savedUser() {
		// The open database is closed first, so this test works on a fresh connection.
		DbHelper.getInstance().close();
		AppPreferences.getInstance().setLogout(false);
		AppPreferences.getInstance().setShowGuide(false);
		AppPreferences.getInstance().setStringValue("uid", "100001");
		UserSession.saveCookie("student1");
		AppPreferences.getInstance().setUserPassword("secret1");
	}

	/** Runs the main looper (its clock too, so the splash delay passes) until the Activity starts another one. */
	static Intent waitForNext(Activity activity, long timeoutMs) throws InterruptedException {
		// The timeout is wall-clock time. On timeout this returns null, and callers pass that on
		// to buildActivity.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the paused looper's clock 250 ms, so timed posts such as the splash
			// delay come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// The short real sleep lets Volley's threads post their replies to the main looper.
			Thread.sleep(25);
		}
		return null;
	}

	/** Runs the main looper for a while, for replies that change the shown screen. */
	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// The looper clock moves 100 ms per pass, but real time only about 25 ms. For example,
			// settle(250) advances the looper well past 250 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	/** The first view under root that has a click listener, depth first; null if none. */
	static View clickable(View root) {
		if (root.hasOnClickListeners()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = clickable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The request queue outlives a test's application: no reply of one test may reach the next one. */
	static void cancelRequests() {
		BaseApplication.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// Every request matches, so the whole queue is cancelled.
				return true;
			}
		});
	}

	/** The backend's check of a session (WatchDogThread's ucChkUserLogin): "1" while it is the user's live one. */
	static String sessionCheck(String sid, String uid) throws IOException {
		String xml = new String(new URL("http://portal.example/api/index.php?cmd=ucChkUserLogin&sid=" + sid + "&ssouid=" + uid)
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		// This keeps the text between <code> and </code>, and (?s) lets . span newlines. If there
		// is no <code> element, the whole reply is returned unchanged.
		return xml.replaceAll("(?s).*<code>(.*)</code>.*", "$1");
	}

	static String name(Intent intent) {
		// Returns null for a null intent or one without a component.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}
}
