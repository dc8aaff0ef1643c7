/*
 * Sends each logging call straight to android.util.Log at the matching priority: debug, error,
 * info, verbose and warning map to Log.d, Log.e, Log.i, Log.v and Log.w. The overloads taking
 * params first build the text with LogUtil.formatMessage, while the others pass the message
 * unchanged.
 */
package com.obdera.frame.log;

import android.util.Log;

public class AndroidLogger implements Logger {
	@Override
	public void debug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	public void error(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public void info(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	public void debug(String tag, String message, Object... params) {
		Log.d(tag, LogUtil.formatMessage(message, params));
	}

	@Override
	public void error(String tag, String message, Object... params) {
		Log.e(tag, LogUtil.formatMessage(message, params));
	}

	@Override
	public void info(String tag, String message, Object... params) {
		Log.i(tag, LogUtil.formatMessage(message, params));
	}

	/**
	 * Left empty because android.util.Log needs no setup before use.
	 */
	@Override
	public void init() {

	}

	@Override
	public void verbose(String tag, String message) {
		Log.v(tag, message);
	}

	@Override
	public void warning(String tag, String message) {
		Log.w(tag, message);
	}

	@Override
	public void verbose(String tag, String message, Object... params) {
		Log.v(tag, LogUtil.formatMessage(message, params));
	}

	@Override
	public void warning(String tag, String message, Object... params) {
		Log.w(tag, LogUtil.formatMessage(message, params));
	}
}
