/*
 * Opens the "other" settings screen with Robolectric told to check that started activities
 * resolve, so a market link with no handler cannot be opened. Tapping the third row of the
 * settings fragment must then leave the screen open instead of finishing it.
 */
package com.obdera.chinaacc.phone.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;
import com.obdera.chinaacc.phone.personal.ui.OtherSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings page that the settings screen's "other" row opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class SettingsFragmentTest {

	@Test
	public void theRatingRowOnADeviceWithoutAnAppStoreLeavesThePageOpen() {
		// a device with no app store: nothing answers the market link
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The fragment is found by type among those attached; settings stays null, and the label
		// check throws, when none is.
		OtherSettingActivity screen = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
		SettingsFragment settings = null;
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingsFragment) {
				settings = (SettingsFragment) f;
			}
		}
		// Row index 2 is expected to be the rating row; checking its label guards the index before
		// clicking.
		assertEquals("给个好评", ((TextView) settings.itemsLayout.getChildAt(2).findViewById(R.id.item_name)).getText().toString());
		settings.itemsLayout.getChildAt(2).performClick();
		// Idles the main looper so any work the click posted runs before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
	}
}
