/*
 * Formats a Date for the classroom interface by handing it to CommonUtils.formatDate.
 */
package com.obdera.acc.classroom.sdk.util;

import java.util.Date;

/**
 * 课堂接口使用的时间格式
 */
public class DateFormatter {

	public static String format(Date date) {
		return CommonUtils.formatDate(date);
	}
}
