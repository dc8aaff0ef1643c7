/*
 * Opens SignInActivity against the local BackendServer with a fresh uid and waits for the sign-in
 * count to show 0. One click must raise it to 1 with the gold toast. A second click must produce
 * the already-signed-in toast and leave the count at 1.
 */
package com.obdera.chinaacc.phone.single.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The daily sign-in of the home banner: today is recorded once, a second sign-in is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SignInActivityTest {

	@Test
	public void signsInOnceADay() throws Exception {
		BackendServer.ensureStarted();
		// The nanoTime suffix gives each run a uid with no earlier sign-in on the server, so the
		// count starts at 0.
		UserSession.setUid("sign-in-" + System.nanoTime());
		SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		TextView count = activity.findViewById(R.id.tv_sign_count);
		// The count comes from the server, so the test waits for it to load before clicking.
		await(count, "0");

		activity.findViewById(R.id.btn_sign_in).performClick();
		await(count, "1");
		assertEquals("Signed in, 5 gold", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_sign_in).performClick();
		// The refusal changes no view, so this polls the latest toast itself, up to 400 rounds.
		for (int i = 0; i < 400 && !"You have signed in today".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
		}
		assertEquals("You have signed in today", ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());
	}

	/**
	 * Waits up to 400 rounds for the text; the assertion reports the last value shown if it never
	 * appears.
	 */
	private static void await(TextView view, String text) throws InterruptedException {
		for (int i = 0; i < 400 && !text.equals(view.getText().toString()); i++) {
			idle();
		}
		assertEquals(text, view.getText().toString());
	}

	/**
	 * Advances the main looper 50 ms and sleeps 10 ms so background work can post its results.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}
}
