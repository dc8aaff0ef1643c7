/*
 * Loads the site properties, registers a ContentObserver on WXEntryActivity.wxCallbackUri, and
 * starts WXEntryActivity with a share response whose error code marks it as cancelled. The
 * observer must be told, the latest dialog must contain a TextView reading "Sharing cancelled",
 * and the activity must be finishing.
 */
package com.obdera.chinaacc.phone.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.frame.account.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** WeChat's answer to a share: the wxcallback observers are told, the user sees the outcome, the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryShareTest {

	@Test
	public void aCancelledShareTellsTheObserversAndTheUser() {
		Application app = RuntimeEnvironment.getApplication();
		// The configuration is loaded before the activity starts, so the activity has it when it
		// is created.
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		final boolean[] told = new boolean[1];
		// With a null handler, the observer's onChange runs directly on the notifying thread. That
		// is why told[0] can be asserted as soon as setup returns, without idling a looper.
		app.getContentResolver().registerContentObserver(WXEntryActivity.wxCallbackUri, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				told[0] = true;
			}
		});
		// These are the extras WXEntryActivity reads as WeChat's response; with command type 2 and
		// error code -2 the activity takes the cancelled path the assertions expect.
		Intent answer = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 2)
				.putExtra("_wxapi_baseresp_errcode", -2);
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertTrue(told[0]);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shows(shown.getWindow().getDecorView(), "Sharing cancelled"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Walks the view tree depth-first and returns true at the first TextView whose text equals the
	 * given string exactly.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
