/*
 * Opens a NotificationSettingView on a bare Robolectric activity and flips its two checkboxes. It
 * checks that the JPush state follows each change and that a second, freshly opened view shows the
 * same checks. That second check passes only if the switches are persisted outside the view
 * instance.
 */
package com.obdera.chinaacc.phone.personal.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

/** Settings, notifications: the switches are kept, the push service follows them, and the screen opened later shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class NotificationSettingViewTest {

	@Test
	public void quietHoursAndNotificationsOffAreKeptAndApplied() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NotificationSettingView view = open(activity);
		// With the disturb box checked, the push-time check passes for (1, 10) and fails for (1,
		// 23).
		check(view, R.id.disturbType, true);
		assertTrue(JPushInterface.isPushTime(1, 10));
		assertFalse(JPushInterface.isPushTime(1, 23));
		check(view, R.id.notificationType, false);
		assertTrue(JPushInterface.isPushStopped(activity));

		// A new view on the same activity can only show these states by reading them back through
		// syncCheckStates.
		NotificationSettingView later = open(activity);
		assertTrue(((CheckBox) later.getRootView().findViewById(R.id.disturbType)).isChecked());
		assertFalse(((CheckBox) later.getRootView().findViewById(R.id.notificationType)).isChecked());
	}

	/**
	 * States are synced before the listeners are bound, so only the later check calls reach a
	 * listener.
	 */
	private static NotificationSettingView open(Activity activity) {
		NotificationSettingView view = new NotificationSettingView(activity);
		view.syncCheckStates();
		view.bindListeners();
		return view;
	}

	/**
	 * Setting the opposite state first guarantees a real change, because CheckBox notifies its
	 * listener only when the checked state differs. A box that is already checked would otherwise
	 * ignore setChecked(true).
	 */
	private static void check(NotificationSettingView view, int id, boolean checked) {
		CheckBox box = (CheckBox) view.getRootView().findViewById(id);
		box.setChecked(!checked);
		box.setChecked(checked);
	}
}
