/*
 * Checks InforActivity for major 10. Its right button opens the category filter as a PopupWindow,
 * which the test finds by polling the application's latest popup. After that popup is dismissed, a
 * tap on the title must start the subject choice for a result while the news screen stays open.
 */
package com.obdera.chinaacc.phone.home.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.home.HomeTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The news screen of a major: its category filter popup and its title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class InforActivityTest {

	/** The filter popup closed by a touch outside it; a tap on the title then opens the subject choice and keeps the screen. */
	@Test
	public void theTitleOpensTheSubjectChoiceAfterTheFilterWasClosedOutside() throws Exception {
		BackendServer.ensureStarted();
		InforActivity activity = Robolectric.buildActivity(InforActivity.class,
				new Intent().putExtra("majorID", "10").putExtra("name", "Accounting Certificate")).setup().get();
		// The static last-click time is reset so that a click recorded earlier in the same process
		// does not make the guard ignore this one.
		RapidClickGuard.lastClickTime = 0;
		activity.findViewById(R.id.rightButton).performClick();
		PopupWindow filter = null;
		// The popup is shown asynchronously. The test polls up to 100 times, sleeping 50 ms and
		// idling the main looper each time, before it gives up.
		for (int i = 0; i < 100 && filter == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		assertNotNull("the filter list did not open", filter);
		assertTrue(filter.isShowing());
		// a touch outside the focusable popup dismisses it
		filter.dismiss();

		activity.findViewById(R.id.title_tview).performClick();
		assertFalse("the news screen closed", activity.isFinishing());
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
