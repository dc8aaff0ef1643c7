/*
 * Shows two BaseDialog subclasses over a plain Activity and checks that each window is three
 * quarters of the display wide; ExitDialog is also checked for centred gravity, three content
 * children and closing on its cancel view.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;

import com.obdera.chinaacc.phone.exam.view.ConfirmDeleteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Dialogs on BaseDialog build their content in the BaseLinearLayout hook they override (here
 * initViews and init), and size their window by the name they call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

	@Test
	public void contentIsBuiltAndWindowSized() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		ExitDialog exit = new ExitDialog(activity);
		exit.show();
		// Integer arithmetic on both sides: a display 480 wide gives 480 * 3 / 4 = 360.
		assertEquals(width * 3 / 4, exit.getWindow().getAttributes().width);
		assertEquals(Gravity.CENTER, exit.getWindow().getAttributes().gravity);
		assertEquals(3, exit.getContentView().getChildCount());
		exit.getContentView().cancelView.performClick();
		// No looper run is needed: the dialog is already closed right after the click.
		assertFalse(exit.isShowing());

		ConfirmDeleteDialog delete = new ConfirmDeleteDialog(activity);
		delete.show();
		assertTrue(delete.isShowing());
		assertEquals(width * 3 / 4, delete.getWindow().getAttributes().width);
	}
}
