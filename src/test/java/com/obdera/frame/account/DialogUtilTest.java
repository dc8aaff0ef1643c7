/*
 * Shows DialogUtil's loading dialog on a Robolectric activity and takes it as the latest dialog.
 * It checks the message is visible somewhere in the window's view tree. Then dismissLoading must
 * hide the dialog and clear DialogUtil's static dialog field.
 */
package com.obdera.frame.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.frame.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** DialogUtil shows its loading dialog with the message and dismisses it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilTest {

	@Test
	public void showsTheMessageAndDismisses() {
		// setup() takes the activity to resumed, so it has a window a dialog can attach to.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil.showProgressDialog(activity, "Submitting");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoadingDialog);
		assertTrue(dialog.isShowing());
		assertTrue(hasText(dialog.getWindow().getDecorView(), "Submitting"));

		DialogUtil.dismissLoading(activity);
		assertFalse(dialog.isShowing());
		// dismissLoading clears the static reference as well as hiding the dialog, so the next
		// show starts from nothing.
		assertNull(DialogUtil.dialog);
	}

	/**
	 * Depth-first search of the view tree. A TextView whose text matches decides the answer by its
	 * own visibility, so a hidden match returns false. A ViewGroup returns true as soon as any
	 * child matches.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
