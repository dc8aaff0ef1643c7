package com.obdera.acc.classroom.sdk.util;

import java.util.Calendar;

/**
 * Day-level dates for the weekly listening lines.
 */
public class DateUtil {

	/** Today at midnight, so it compares equal to a day parsed from "yyyy-MM-dd". */
	public static Calendar getToday() {
		return toDay(Calendar.getInstance());
	}

	/**
	 * Works on a clone, so the caller's calendar keeps its time. Only the time of day is cleared.
	 */
	public static Calendar toDay(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
