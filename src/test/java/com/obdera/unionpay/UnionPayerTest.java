/*
 * Checks that UnionPayer's progress dialog is closed whether the launcher answers with an error or
 * with a cancel. The launcher answers at once from launch(), its choice switched by the shared
 * one-element array. After each startPayment, one looper idle delivers the handler's message, and
 * then the latest dialog must no longer be showing.
 */
package com.obdera.unionpay;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The progress shown while the order is fetched goes away whatever the launcher answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnionPayerTest {

	@Test
	public void anErrorOrCancelFromTheLauncherTakesTheProgressAway() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] cancel = {false};
		UnionPayer payer = new UnionPayer(activity, new UnionPayer.UnionPayLauncher() {
			@Override
			public void launch(UnionPayer.UnionPayHandler handler) {
				// The answer is sent from inside launch, before startPayment has returned.
				if (cancel[0]) {
					handler.sendCancel();
				} else {
					handler.sendError();
				}
			}

			@Override
			public void abort(UnionPayer.UnionPayHandler handler) {
			}
		});
		payer.startPayment();
		// The handler's message is handled on the main looper, so idling delivers it before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		cancel[0] = true;
		payer.startPayment();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
