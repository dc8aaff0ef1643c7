package com.obdera.frame.update;

import com.obdera.frame.account.UserPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	/**
	 * 判断弹窗是否过期
	 */
	public static boolean isExpired(long blockDays) {
		UserPrefs userPrefs = UserPrefs.getInstance();
		if (userPrefs.hasIgnoreDay()) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			String ignoreDayText = UserPrefs.getInstance().getIgnoreDay();
			java.util.Date ignoreDate = null;
			try {
				// A parse failure leaves ignoreDate null, and setTime then throws.
				ignoreDate = simpleDateFormat.parse(ignoreDayText);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			GregorianCalendar sysDate = new GregorianCalendar();
			GregorianCalendar ignoreDay = new GregorianCalendar();
			sysDate.setTime(new java.util.Date());
			ignoreDay.setTime(ignoreDate);
			// Integer division truncates toward zero, so 1.9 days ago counts as 1 and a date in
			// the future gives a negative count.
			double dayNum = (sysDate.getTimeInMillis() - ignoreDay
					.getTimeInMillis()) / (1000 * 60 * 60 * 24);
			// 忽略期（block_date天）内不提醒；期满后清除忽略标记并提醒
			if (dayNum < blockDays) {
				return false;
			} else {
				UserPrefs.getInstance().setNeedUpdate(true);
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * 获取当前日期
	 */
	public static String getCurrentDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		String currentDate = simpleDateFormat
				.format(new java.util.Date());
		return currentDate;
	}
}
