/*
 * Blank-string tests. isValid and isNotEmpty are identical: both are true only when trimming the
 * text leaves at least one character.
 */
package com.obdera.tracking.util;

/**
 * 字符串检查
 */
public class StringChecker {

	/** null、空串或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isValid(String s) {
		return isNotEmpty(s);
	}
}
