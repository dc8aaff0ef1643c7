/*
 * Forwards info and error messages, with their tag, unchanged to LogUtil.
 */
package com.obdera.tracking.util;

import com.obdera.frame.log.LogUtil;

/**
 * 统计模块日志，写入应用日志
 */
public class LogUtils {

	public static void info(String tag, String msg) {
		LogUtil.info(tag, msg);
	}

	public static void error(String tag, String msg) {
		LogUtil.error(tag, msg);
	}
}
