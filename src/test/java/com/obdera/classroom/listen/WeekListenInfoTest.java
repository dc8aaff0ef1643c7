/*
 * Gives WeekListenInfo.fillWeeks a single recorded day. Both thisWeek and lastWeek must come out
 * as seven consecutive entries, running from six days ago up to today, with the recorded minutes
 * kept on their own date.
 */
package com.obdera.classroom.listen;

import static org.junit.Assert.assertEquals;

import com.obdera.acc.classroom.sdk.util.DateUtil;

import java.util.Calendar;

import org.junit.Test;

/** The report's week line: the user's days and the others' average are padded to the seven days up to today. */
public class WeekListenInfoTest {

	@Test
	public void bothLinesArePaddedWithTheSevenDaysUpToToday() {
		WeekListenInfo info = new WeekListenInfo();
		info.thisWeek = new DayList();
		DayEntry yesterday = new DayEntry();
		yesterday.date = DateUtil.getToday();
		yesterday.date.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.minutes = 30;
		info.thisWeek.addDay(yesterday);
		info.fillWeeks();

		for (DayList line : new DayList[] { info.thisWeek, info.lastWeek }) {
			Calendar day = DateUtil.getToday();
			day.add(Calendar.DAY_OF_MONTH, -6);
			assertEquals(7, line.days.size());
			for (DayEntry entry : line.days) {
				assertEquals(day, entry.date);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Index 5 is yesterday, because index 0 is six days ago and index 6 is today. A delta of 0
		// compares the minutes exactly.
		assertEquals(30, info.thisWeek.days.get(5).minutes, 0);
	}
}
