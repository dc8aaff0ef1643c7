/*
 * Shared helpers for the clock tests. resetDb clears the database singletons so each test starts
 * on a new database. receiverNow, today and otherDays build the time and weekday text in the same
 * form a clock row stores, and insert adds one visible alarm row with a given time, repeat and
 * on/off flag.
 */
package com.obdera.chinaacc.phone.personal.clock;

import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDbHelper;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDbManager;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;

import android.text.format.Time;

import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Fresh clock database per test, and the clock text for now and for today's weekday. */
final class ClockTestSupport {
	/** Indexed by Calendar.DAY_OF_WEEK (1 = Sunday). */
	static final String[] WEEK = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private ClockTestSupport() {
	}

	/**
	 * Clearing both singletons makes the next DAO call build a new helper and manager instead of
	 * reusing ones from an earlier test.
	 */
	static void resetDb() {
		ReflectionHelpers.setStaticField(ClockDbHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(ClockDbManager.class, "instance", null);
	}

	/** HH:mm as the receiver reads the time (android.text.format.Time; Robolectric's may differ from Calendar's). */
	static String receiverNow() {
		Time time = new Time();
		time.setToNow();
		// Pads to two digits; 9 h 5 min gives "09:05".
		return String.format("%02d:%02d", time.hour, time.minute);
	}

	static String today() {
		// Sunday is 1 in Calendar, so it maps to WEEK[1].
		return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
	}

	/**
	 * Lists every weekday except today in Sunday-first order, separated by single spaces. On a
	 * Wednesday (4) it gives six names: all but WEEK[4].
	 */
	static String otherDays() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		StringBuilder sb = new StringBuilder();
		for (int d = 1; d <= 7; d++) {
			if (d != today) {
				// The separator is added only after the first name, so the text never starts with
				// a space.
				sb.append(sb.length() == 0 ? "" : " ").append(WEEK[d]);
			}
		}
		return sb.toString();
	}

	/**
	 * open is "1" for on and "0" for off, the way the receiver tests pass it.
	 */
	static void insert(String time, String repeat, String open) {
		ClockItem item = new ClockItem();
		item.setName("闹钟");
		item.setTime(time);
		item.setOpen(open);
		item.setVisible("1");
		item.setTag("1");
		item.setRepeat(repeat);
		ClockDao.insert(item);
	}
}
