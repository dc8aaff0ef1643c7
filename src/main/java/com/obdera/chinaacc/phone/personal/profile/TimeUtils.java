/*
 * Builds timestamp strings from the device clock by joining year, month, day, hour and minute,
 * with each of the last four padded to two digits. One method formats the present moment; the
 * other adds thirty minutes first and carries into the hour and day by hand, then formats the same
 * way.
 */
package com.obdera.chinaacc.phone.personal.profile;

import java.util.Calendar;

public class TimeUtils {
	/**
	 * 获取当前时间 yyyyMMddhhmm
	 * 
	 * @return
	 */
	public static String getCurrentTimeString() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		String currentTime = String.valueOf(year);
		// Each field is padded so it always takes two characters, for example minute 7 is appended
		// as "07" and minute 42 as "42".
		if (month < 10) {
			currentTime += "0" + String.valueOf(month);
		} else {
			currentTime += String.valueOf(month);
		}
		if (day < 10) {
			currentTime += "0" + String.valueOf(day);
		} else {
			currentTime += String.valueOf(day);
		}
		if (hour < 10) {
			currentTime += "0" + String.valueOf(hour);
		} else {
			currentTime += String.valueOf(hour);
		}
		if (minute < 10) {
			currentTime += "0" + String.valueOf(minute);
		} else {
			currentTime += String.valueOf(minute);
		}
		return currentTime;
	}
	/**
	 * 获取半个小时后时间 格式yyyyMMddhhmm
	 * @return
	 */
	public static String getTimeAfterHalfHour() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		// Example: minute 45 becomes 75, so this branch keeps 15 and adds one to the hour; an hour
		// above 23 resets to 0 and adds one to the day.
		minute = minute + 30;
		if(minute>=60){
			minute = minute-60;
			hour = hour+1;
			if(hour >23){
				hour = 0;
				day = day+1;
			}
		}
		String endTime = String.valueOf(year);
		if (month < 10) {
			endTime += "0" + String.valueOf(month);
		} else {
			endTime += String.valueOf(month);
		}
		if (day < 10) {
			endTime += "0" + String.valueOf(day);
		} else {
			endTime += String.valueOf(day);
		}
		if (hour < 10) {
			endTime += "0" + String.valueOf(hour);
		} else {
			endTime += String.valueOf(hour);
		}
		if (minute < 10) {
			endTime += "0" + String.valueOf(minute);
		} else {
			endTime += String.valueOf(minute);
		}
		return endTime;
	}
}
