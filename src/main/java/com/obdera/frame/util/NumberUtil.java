package com.obdera.frame.util;

public class NumberUtil {

	/**
	 * 不是整数时返回0
	 */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
