/*
 * Formats the gap between two millisecond timestamps as a short Chinese relative phrase, falling
 * back to a yyyy-MM-dd date after 30 days.
 */
package com.obdera.chinaacc.phone.single.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RelativeTimeFormat {
	public static String timeAgo(long ms) {
		return timeAgo(System.currentTimeMillis(), ms);
	}

	public static String timeAgo(long base, long offset) {
		String result = null;
		// Taking the absolute value makes a future time read the same as a past one.
		long diff = Math.abs(base - offset);

		if (diff < 60 * 1000) {
			result = "刚刚";
		} else if (diff < 60 * 60 * 1000) {
			result = String.format("%d分钟前", diff / (60 * 1000));
		} else if (diff < 24 * 60 * 60 * 1000) {
			result = String.format("%d小时前", diff / (60 * 60 * 1000));
		} else if (diff < 30L * 24 * 60 * 60 * 1000) {
			result = String.format("%d天前", diff / (24 * 60 * 60 * 1000));
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(offset);
			result = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		}

		return result;
	}
}
