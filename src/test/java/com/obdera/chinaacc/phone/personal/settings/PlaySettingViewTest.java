/*
 * Builds a PlaySettingView on a bare activity and checks two behaviours. Toggling the Wi-Fi-only
 * box writes AppPreferences and is shown again by a newly opened view. Six clicks on the
 * player-select row switch the backup player on and the system player off. The open helper repeats
 * the view's setup sequence, and both tests depend on it.
 */
package com.obdera.chinaacc.phone.personal.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.CheckBox;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings, play: the Wi-Fi-only switch that the players read, and the backup player behind six quick taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class PlaySettingViewTest {

	@Test
	public void wifiOnlyIsKeptForThePlayersAndShownAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlaySettingView view = open(activity);
		CheckBox wifiOnly = (CheckBox) view.getRootView().findViewById(R.id.play_check);
		// Setting the opposite of the stored value first makes setChecked(true) a real change
		// whatever the preference held, so the listener always fires and writes it.
		wifiOnly.setChecked(!AppPreferences.getInstance().isPlayCheck());
		wifiOnly.setChecked(true);
		assertTrue(AppPreferences.getInstance().isPlayCheck());
		// A separate view instance is opened here, so a checked box proves the value came from the
		// preferences.
		assertTrue(((CheckBox) open(activity).getRootView().findViewById(R.id.play_check)).isChecked());
	}

	@Test
	public void sixTapsWithinASecondTurnTheBackupPlayerOnAndTheSystemPlayerOff() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The system player starts on so the test can observe the six clicks turning it off.
		AppPreferences.getInstance().setUseSysMediaPlayer(true);
		PlaySettingView view = open(activity);
		// No time passes between the performClick calls below, so all six fall within one second.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);
		// Five clicks leave the backup player off; the sixth one below is what switches it.
		for (int i = 0; i < 5; i++) {
			view.getRootView().findViewById(R.id.player_select_layout).performClick();
		}
		assertFalse(AppPreferences.isPlayVitamio());
		view.getRootView().findViewById(R.id.player_select_layout).performClick();
		assertTrue(AppPreferences.isPlayVitamio());
		assertFalse(AppPreferences.getInstance().isUseSysMediaPlayer());
	}

	/**
	 * refreshPlaySettings loads the stored values before the check listeners are bound, and
	 * onViewReady runs last, on a fully set-up view.
	 */
	private static PlaySettingView open(Activity activity) {
		PlaySettingView view = new PlaySettingView(activity);
		view.refreshPlaySettings();
		view.bindCheckListeners();
		view.onViewReady();
		return view;
	}
}
