/*
 * Formats a second count as Chinese minute/second or hour/minute/second text, returning 99:59:59
 * once hours exceed 99.
 */
package com.obdera.chinaacc.phone.exam.request;

public class TimeFormatter {
	/**
	 * @category 格式化计时器的中的秒
	 */
	public static String formatDuration(int seconds) {
		String time = "";
		if (seconds <= 0) {
			time = "0分0秒";
		} else if (seconds / 60 < 60) {
			time = seconds / 60 + "分" + (seconds % 60) + "秒";
		} else if (seconds / 3600 > 99) {
			time = "99:59:59";
		} else {
			// For example, 3725 seconds gives 1时2分5秒: 3725/3600=1, 62%60=2, and 3725-3600-120=5.
			time = seconds / 3600
					+ "时"
					+ (seconds / 60 % 60)
					+ "分"
					+ (seconds - seconds / 3600 * 3600 - seconds / 60 % 60 * 60)
					+ "秒";
		}
		return time;
	}
}
