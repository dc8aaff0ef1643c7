package com.obdera.chinaacc.phone.exam.widget;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The exam screens that are open (each adds itself on create and removes itself on destroy), and
 * the clock text of the exam timers.
 */
public class ActivityStack {
	/**
	 * This is a plain ArrayList. It is not synchronized, and it holds strong references until each
	 * screen removes itself.
	 */
	public static final List<Activity> activities = new ArrayList<Activity>();

	/** A timer's seconds as hh:mm:ss. */
	public static String formatTime(int seconds) {
		return formatSeconds(seconds);
	}

	public static String formatSeconds(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// For example, 3725 gives 01:02:05. Hours are not wrapped, so 360000 gives 100:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
