/*
 * Runs PersonalClockReceiver.onReceive directly with an alarm intent for a given HH:mm and checks
 * whether it starts PersonalClockRingActivity. Each test starts from a new clock database and
 * takes the current minute from receiverNow, so the row's time matches the receiver's clock. The
 * tests cover repeats that leave out today, list today, or use 每天, and an alarm that is switched
 * off or set for another minute.
 */
package com.obdera.chinaacc.phone.personal.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.frame.account.AccountTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The weekday rule: an alarm rings at its HH:mm only on the days its repeat names, every day for 每天, and not when off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PersonalClockReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		// Runs before the application is read, so every test's DAO calls open a new database.
		ClockTestSupport.resetDb();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the intent with the action, cmd and clockTime extras the receiver reads. It returns
	 * the next activity started, or null when nothing rang.
	 */
	private Intent fire(String time) {
		Intent alarm = new Intent("com.obdera.chinaacc.phone.personal.clock.action.PROCESS_ALARM");
		alarm.putExtra("cmd", "clock");
		alarm.putExtra("clockTime", time);
		new PersonalClockReceiver().onReceive(app, alarm);
		// getNextStartedActivity also removes the intent it returns, so each fire sees only its
		// own start.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void ringsOnlyOnListedWeekdays() {
		String now = ClockTestSupport.receiverNow();
		// The repeat names every day except today, so this alarm must not ring.
		ClockTestSupport.insert(now, ClockTestSupport.otherDays(), "1");
		assertNull(fire(now));

		// Removes the first row, so the row added next is the only one at this time.
		ClockDao.deleteByTime(now);
		// On a Monday the same day name appears twice; the alarm must still ring.
		ClockTestSupport.insert(now, "周一 " + ClockTestSupport.today(), "1");
		Intent ring = fire(now);
		assertEquals(PersonalClockRingActivity.class.getName(), ring.getComponent().getClassName());
		// The ring screen gets the alarm time as its "time" extra.
		assertEquals(now, ring.getStringExtra("time"));
	}

	@Test
	public void everyDayRingsToday() {
		String now = ClockTestSupport.receiverNow();
		ClockTestSupport.insert(now, "每天", "1");
		assertEquals(PersonalClockRingActivity.class.getName(), fire(now).getComponent().getClassName());
	}

	@Test
	public void switchedOffOrOtherMinuteDoesNotRing() {
		String now = ClockTestSupport.receiverNow();
		// Switched off, so this alarm must not ring even with a matching time and 每天.
		ClockTestSupport.insert(now, "每天", "0");
		assertNull(fire(now));
		// A time that can never equal the current minute: 01:00 during the 23 o'clock hour,
		// otherwise 23:59.
		String other = now.startsWith("23") ? "01:00" : "23:59";
		ClockTestSupport.insert(other, "每天", "1");
		// The extra matches this row, but the current minute does not, so the receiver checks the
		// clock and not just the extra.
		assertNull(fire(other));
	}
}
