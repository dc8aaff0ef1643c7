package com.obdera.acc.classroom.sdk.util;

import com.obdera.classroom.listen.DayEntry;

import java.util.List;

/**
 * Brings the dates of a day list to whole days, so that entries compare by day.
 */
public class DateListUtil {

	/**
	 * Each date is replaced by a midnight copy. Entries with a null date are left as they are.
	 */
	public static void normalizeDays(List<DayEntry> days) {
		for (DayEntry day : days) {
			if (day.date != null) {
				day.date = DateUtil.toDay(day.date);
			}
		}
	}
}
