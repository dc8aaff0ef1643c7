/*
 * Defines the logging contract that AndroidLogger fulfils: five levels (debug, error, info,
 * verbose, warning), each with a plain form and a form taking extra params.
 */
package com.obdera.frame.log;

public interface Logger {

	/**
	 * called after registered.
	 */
	void init();

	void debug(String tag, String message);

	void error(String tag, String message);

	void info(String tag, String message);

	void debug(String tag, String message, Object... params);

	void error(String tag, String message, Object... params);

	void info(String tag, String message, Object... params);

	void verbose(String tag, String message);

	void warning(String tag, String message);

	void verbose(String tag, String message, Object... params);

	void warning(String tag, String message, Object... params);

}
