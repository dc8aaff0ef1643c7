/*
 * One calendar date. Clearing first zeroes the time, so getDate gives the day's start; the month
 * is zero-based.
 */
package com.obdera.chinaacc.phone.single.view.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of a MonthView.
 */
public class CalendarDay {
	private final Calendar calendar;

	public CalendarDay(int year, int month, int day) {
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
	}

	public Date getDate() {
		return calendar.getTime();
	}
}
