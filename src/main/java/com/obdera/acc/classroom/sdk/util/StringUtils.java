package com.obdera.acc.classroom.sdk.util;

public class StringUtils {
	
	/**
	 * Returns <code>true</code> if the string is null or 0-length.
	 * 
	 * @param str
	 *            the string to be examined
	 * @return <code>true</code> if str is null or zero length
	 */
	public static boolean isEmpty(String str) {
		// Strings of only whitespace count as non-empty.
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}

}
