/*
 * Reports whether a string is empty by delegating to StringUtils.isEmpty.
 */
package com.obdera.acc.classroom.sdk.util;

public class TextUtil {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
