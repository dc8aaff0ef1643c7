/*
 * Shows LoginToast twice and reads each toast back through ShadowToast: once with title, second
 * line and a long duration set through the with methods, checking both TextViews and the duration,
 * and once with only a title, where the second line's view is GONE.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** BaseToast shows its subclass's layout, filled with the title and the second line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginToastTest {

	@Test
	public void showsTitleAndLine() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginToast(activity).withText(R.string.guide_start)
				.withLine(R.string.xlistview_not_updated_yet).withDuration(Toast.LENGTH_LONG).display();
		// The latest toast is the one just displayed, so each check reads its own toast.
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(activity.getString(R.string.guide_start), text(toast, R.id.login_toast_txt));
		assertEquals(activity.getString(R.string.xlistview_not_updated_yet),
				text(toast, R.id.login_toast_txt2));

		new LoginToast(activity).setTitle(R.string.guide_start).show();
		assertEquals(View.GONE,
				ShadowToast.getLatestToast().getView().findViewById(R.id.login_toast_txt2)
						.getVisibility());
	}

	private static String text(Toast toast, int id) {
		// Throws if the id is missing from the toast's view or is not a TextView.
		return ((TextView) toast.getView().findViewById(id)).getText().toString();
	}
}
