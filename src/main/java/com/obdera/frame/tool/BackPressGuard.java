/*
 * shouldExit is true only when markPressed ran less than 2000 ms ago; with no mark yet, it is
 * false.
 */
package com.obdera.frame.tool;

/**
 * 两秒内再按一次返回键才退出
 */
public class BackPressGuard {

	private static final long INTERVAL = 2000;
	private long lastPressed;

	public void markPressed() {
		lastPressed = System.currentTimeMillis();
	}

	public boolean shouldExit() {
		return lastPressed != 0 && System.currentTimeMillis() - lastPressed < INTERVAL;
	}
}
