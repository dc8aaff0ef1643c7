/*
 * Drives the clock screens under Robolectric against a clock table emptied before each test, then
 * checks what reaches the shadow alarm manager and notification manager. Screens only queue a
 * service start, so runStartedService takes that intent off the application's queue and runs the
 * service by hand; scheduled alarms can be read only after that. Each test follows the same order:
 * store or edit a clock, run PersonalClockService, then read getScheduledAlarms. The ring test
 * goes further: it fires the stored PendingIntent and builds the activity it starts.
 */
package com.obdera.chinaacc.phone.personal.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;
import com.obdera.chinaacc.phone.personal.clock.pages.ClockOptionDialog;
import com.obdera.chinaacc.phone.personal.clock.pages.TimeWheelView;
import com.obdera.frame.account.AccountTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The study-alarm jobs: add, list, schedule, ring with a notification, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ClockJobsTest {
	/**
	 * The Robolectric application, whose shadow holds the queues of started services and
	 * activities read below.
	 */
	private Application app;
	/**
	 * Shadow of the system alarm manager; its scheduled-alarm list is whatever the service left
	 * after it ran.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// Empties the clock table so rows from one test never raise the counts asserted in
		// another.
		ClockTestSupport.resetDb();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs the service the screen started, as the system would. */
	private void runStartedService(Class<? extends android.app.Service> expected) {
		// Intents of other service classes are skipped and consumed, since more than one start may
		// be queued (the ring test queues PersonalClockService and then
		// PersonalClockReceiverService).
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !expected.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// Fails with the expected class name as message when the queue held no matching start.
		assertNotNull(expected.getName(), started);
		// Builds the service from the very intent that was queued, so its extras reach
		// onStartCommand; the start id is fixed at 1.
		Robolectric.buildService(expected, started).create().startCommand(0, 1);
	}

	private ListView list(PersonalClockActivity activity) {
		// The list is the first child of the fragment's root view, so a layout that puts another
		// view first breaks this cast.
		return (ListView) ((android.view.ViewGroup) activity.clockListFragment.getView()).getChildAt(0);
	}

	@Test
	public void addSchedulesDailyAlarm() {
		// An empty clockPosition opens the screen for a new clock; the later tests pass a stored
		// time to edit that clock instead.
		Intent open = new Intent(app, PersonalClockSettingActivity.class).putExtra("clockPosition", "");
		PersonalClockSettingActivity setting = Robolectric.buildActivity(PersonalClockSettingActivity.class, open).setup().get();
		((TimeWheelView) setting.findViewById(R.id.hour)).setCurrentItem(7);
		((TimeWheelView) setting.findViewById(R.id.mins)).setCurrentItem(30);
		// Feeds the repeat picker's answer straight in (tag "1", today's repeat value) without
		// opening the picker.
		setting.onActivityResult(0, 0, new Intent().putExtra("tag", "1").putExtra("result", ClockTestSupport.today()));
		// Saving asks for confirmation; nothing is stored until the dialog's exit view is clicked.
		setting.findViewById(R.id.bar_right).performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).getContentView().exitView.performClick();

		List<ClockItem> stored = ClockDao.queryTagged();
		assertEquals(1, stored.size());
		// Hour item 7 and minute item 30 give "07:30", so wheel items map straight to hours and
		// minutes.
		assertEquals("07:30", stored.get(0).getTime());
		assertEquals(ClockTestSupport.today(), stored.get(0).getRepeat());

		runStartedService(PersonalClockService.class);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
		// The PendingIntent's saved intent is what the system delivers when the alarm goes off,
		// and it carries the clock's time.
		Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals("com.obdera.chinaacc.phone.personal.clock.action.PROCESS_ALARM", fired.getAction());
		assertEquals("07:30", fired.getStringExtra("clockTime"));
	}

	@Test
	public void editedTimeIsTheOneTheAlarmCarries() {
		ClockTestSupport.insert("07:30", "周一", "1");
		// Starts the service as other screens would and runs it, so the 07:30 alarm is already
		// scheduled before the edit.
		app.startService(new Intent(app, PersonalClockService.class));
		runStartedService(PersonalClockService.class);

		Intent open = new Intent(app, PersonalClockSettingActivity.class).putExtra("clockPosition", "07:30");
		PersonalClockSettingActivity setting = Robolectric.buildActivity(PersonalClockSettingActivity.class, open).setup().get();
		((TimeWheelView) setting.findViewById(R.id.hour)).setCurrentItem(8);
		// With the hour wheel on 8 and the minutes left as loaded, saving stores "08:30".
		setting.findViewById(R.id.bar_right).performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).getContentView().exitView.performClick();

		runStartedService(PersonalClockService.class);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// A single alarm after the edit means the 07:30 alarm was replaced, not kept beside the
		// new one.
		assertEquals(1, scheduled.size());
		assertEquals("08:30", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("clockTime"));
	}

	@Test
	public void aMidnightClockSavedUntouchedKeepsItsTime() {
		// A 00:00 clock loads both wheels at item 0; saving without touching them must keep
		// "00:00" and still schedule one alarm.
		ClockTestSupport.insert("00:00", "周一", "1");
		Intent open = new Intent(app, PersonalClockSettingActivity.class).putExtra("clockPosition", "00:00");
		PersonalClockSettingActivity setting = Robolectric.buildActivity(PersonalClockSettingActivity.class, open).setup().get();
		setting.findViewById(R.id.bar_right).performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).getContentView().exitView.performClick();

		assertEquals("00:00", ClockDao.queryTagged().get(0).getTime());
		runStartedService(PersonalClockService.class);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void listShowsStoredAlarm() {
		ClockTestSupport.insert("07:30", "周一", "1");
		PersonalClockActivity activity = Robolectric.buildActivity(PersonalClockActivity.class).setup().get();
		ListView listView = list(activity);
		assertEquals(1, listView.getAdapter().getCount());
		android.view.View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.personal_clock_time)).getText().toString());
	}

	@Test
	public void firedAlarmRingsWithNotification() throws Exception {
		// receiverNow gives the time string the receiver treats as due, so firing the alarm right
		// away makes it ring.
		String now = ClockTestSupport.receiverNow();
		ClockTestSupport.insert(now, ClockTestSupport.today(), "1");
		// started as the splash and the tabs start it, with the clock screen never opened
		app.startService(new Intent(app, PersonalClockService.class));
		runStartedService(PersonalClockService.class);
		// Running the clock service queues the receiver service; both must run before the alarm is
		// sent.
		runStartedService(PersonalClockReceiverService.class);

		// Sends the first scheduled PendingIntent as the alarm manager would, then idles the main
		// looper so the delivery is handled and the ring activity started.
		alarms.getScheduledAlarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonalClockRingActivity.class.getName(), ring.getComponent().getClassName());

		// Building the ring activity posts the single notification checked next.
		Robolectric.buildActivity(PersonalClockRingActivity.class, ring).setup();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("clock", shadowOf(nm).getAllNotifications().get(0).getChannelId());
		// a weekday clock stays on after it rings
		assertEquals("1", ClockDao.queryByTime(now).getOpen());
	}

	@Test
	public void deleteCancelsAlarm() {
		ClockTestSupport.insert("07:30", "周一", "1");
		app.startService(new Intent(app, PersonalClockService.class));
		runStartedService(PersonalClockService.class);
		assertEquals(1, alarms.getScheduledAlarms().size());

		PersonalClockActivity activity = Robolectric.buildActivity(PersonalClockActivity.class).setup().get();
		ListView listView = list(activity);
		// Clicking the first row opens the option dialog whose delete button removes the clock.
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		((ClockOptionDialog) ShadowDialog.getLatestDialog()).getDeleteButton().performClick();

		assertTrue(ClockDao.queryTagged().isEmpty());
		// Running the service after the delete must leave no alarm scheduled.
		runStartedService(PersonalClockService.class);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
