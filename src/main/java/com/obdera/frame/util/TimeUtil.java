package com.obdera.frame.util;

import java.util.Locale;

public class TimeUtil {

	/**
	 * 秒数格式化为"mm:ss"，满一小时为"H:mm:ss"
	 */
	public static String formatTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static String formatSeconds(int seconds) {
		return formatTime(seconds);
	}

	/**
	 * "H:mm:ss"、"mm:ss"或秒数转为秒；无法解析时为0
	 */
	public static int toSeconds(String time) {
		if (StringUtil.isBlank(time)) {
			return 0;
		}
		int seconds = 0;
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + NumberUtil.parseInt(part);
		}
		return seconds;
	}

	public static int parseDuration(String time) {
		return toSeconds(time);
	}
}
