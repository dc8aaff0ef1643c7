/*
 * Flags repeated clicks by comparing the current time with one static timestamp, which both
 * methods read and overwrite on every call; because it starts at 0, the first call is never rapid.
 */
package com.obdera.chinaacc.phone.faq.image;

public class RapidClickGuard {

	public static long lastClickTime;

	public static boolean isRapidClick() {
		long time = System.currentTimeMillis();
		long elapsed = time - lastClickTime;
		if (elapsed < 800) {
			lastClickTime = time;
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isRapidClickWithin(int milliseconds) {
		long time = System.currentTimeMillis();
		long elapsed = time - lastClickTime;
		if (elapsed < milliseconds) {
			lastClickTime = time;
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
