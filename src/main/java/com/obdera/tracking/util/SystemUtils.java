/*
 * Builds a new SimpleDateFormat on each call, so concurrent callers share no formatter state. It
 * uses the default time zone.
 */
package com.obdera.tracking.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 系统工具
 */
public class SystemUtils {

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
