/*
 * Shows an ItemSelectDialog on a bare activity, registers a listener that captures the DateResult,
 * and turns the month and day wheels. Pressing OK must deliver a date ending in "-02-28" and close
 * the dialog.
 */
package com.obdera.chinaacc.phone.personal.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;
import com.obdera.chinaacc.phone.personal.widget.dialog.DatePicker;
import com.obdera.chinaacc.phone.personal.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The birthday picker: the day follows the month's length, and OK hands the date on as year-month-day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class ItemSelectDialogTest {
	private DatePicker.DateResult picked;

	@Test
	public void theThirtyFirstBecomesTheLastDayOfFebruary() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ItemSelectDialog dialog = new ItemSelectDialog(activity);
		// The dialog is shown and the looper idled before its wheels are looked up, so its content
		// view exists.
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.setOnItemSelectedListener(new ItemSelectDialog.EmptyCallback<DatePicker.DateResult>() {
			@Override
			public void onSuccess(DatePicker.DateResult result) {
				picked = result;
			}
		});
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		// Month item 0 with day item 30 is January 31. Moving to month item 1 must clamp the day
		// to February's last day. The "-02-28" assertion holds only when the year wheel's starting
		// year is not a leap year.
		month.setCurrentItem(0);
		day.setCurrentItem(30);
		month.setCurrentItem(1);
		dialog.findViewById(R.id.tv_ok).performClick();

		assertTrue(picked.toString(), picked.toString().endsWith("-02-28"));
		assertTrue(!dialog.isShowing());
	}
}
