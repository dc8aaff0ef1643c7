/*
 * Date formatting, parsing and relative-time helpers built on SimpleDateFormat. The methods that
 * take a pattern create a new formatter on every call. parseDateTime, isBeforeNow and nowDateTime
 * share the static sdf, with engSdf as a fallback for English Date.toString text. Failures are
 * handled differently by each method: parse returns the current time, parseDateTime returns null,
 * and format and toChineseMonthDay return an empty string.
 */
package com.obdera.frame.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    // 创建一个SimpleDateFormat实例用于格式化日期字符串
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Matches the layout Date.toString() produces, such as "Mon Oct 10 08:30:00 GMT 2014".
     * Locale.US keeps the day and month names English, so parsing does not depend on the device
     * language.
     */
    private static final SimpleDateFormat engSdf = new SimpleDateFormat(
            "EEE MMM dd HH:mm:ss z yyyy", Locale.US);

    // 格式化当前时间用
    public static Calendar calendar = Calendar.getInstance();

    /**
     * 设置日期格式
     *
     * @param date 日期
     * @param pattern 格式
     * @return String
     */
    public static String format(Date date, String pattern) {
        // Any failure, such as an invalid pattern or a null date, is logged and returns this empty
        // string.
        String format = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            format = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * format a general data string,in the format yyyy-MM-dd HH:mm:ss
     *
     * @param date date object
     * @return string
     */
    public static String formatDateTime(Date date) {

        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * format formatDate: 2014-10-10
     *
     * @param date date object
     * @return string
     */
    public static String formatDate(Date date) {

        return format(date, "yyyy-MM-dd");
    }

    /**
     * parse date. format like yyyy-MM-dd
     *
     * @param date date string
     * @return date object
     */
    public static Date parseDate(String date) {

        return parse(date, "yyyy-MM-dd");
    }

    /**
     * 解析时间
     *
     * @param date 时间
     * @param pattern 格式
     * @return Date
     */
    public static Date parse(String date, String pattern) {
        SimpleDateFormat sdf = null;
        Date d = null;
        try {
            sdf = new SimpleDateFormat(pattern);
            d = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns the current time instead of null, so callers cannot tell bad
            // input from "now".
            d = new Date();
        }
        return d;
    }

    /**
     * parseDateTime
     *
     * @param dateTime date string
     * @return date object
     */
    public static Date parseDateTime(String dateTime) {

        Date datetime = null;
        // Returns null for empty input or for text that matches neither pattern.
        if (StringUtil.isNotEmpty(dateTime))
            try {
                datetime = sdf.parse(dateTime);
            } catch (ParseException e) {

                try {
                    datetime = engSdf.parse(dateTime);
                } catch (ParseException e1) {

                    e1.printStackTrace();
                }
            }
        return datetime;
    }

    /**
     * 在今天前 if today then return 0, if n days earlier in this month then return n,
     * if in an earlier month or year return 31, if empty return -1
     */
    public static int daysBeforeToday(String relativeDateStr) {
        if (!StringUtil.isNotEmpty(relativeDateStr)) {
            return -1;
        }

        Date relativeDate = parseDate(relativeDateStr);
        if (relativeDate == null) {
            return -1;
        }

        // Compares calendar fields, not elapsed time. If today is day 10 and the input is day 3 of
        // the same month, the result is 7. The last day of the previous month returns 31 from the
        // month step, even though only ten days have passed. A later day in the same month returns
        // 0.
        Calendar c = Calendar.getInstance();
        // Date.getYear counts from 1900, hence the +1900. Date.getMonth and Calendar.MONTH are
        // both zero-based, so the month difference lines up.
        int year = c.get(Calendar.YEAR) - (relativeDate.getYear() + 1900);
        if (year > 0) {
            return 31;
        }
        int month = c.get(Calendar.MONTH) - relativeDate.getMonth();
        if (month > 0) {
            return 31;
        }
        int day = c.get(Calendar.DATE) - relativeDate.getDate();
        if (day > 0) {
            return day;
        }
        return 0;
    }

    /**
     * currentDateTime
     *
     * @return current date time foramt is like follows: yyyy-MM-dd HH:mm:ss
     */
    public static String currentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 友好的显示时间格式：刚刚 x分钟前 x小时前 昨天 前天 x天前 x个月前 x年前
     *
     * @param dateTime
     * @return text
     */
    public static String friendlyTime(Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        String text = "";
        long timeSeconds = dateTime.getTime() / 1000;
        long nowTime = (new Date()).getTime() / 1000;
        // Elapsed seconds choose the bucket: 7200 s gives "2小时前", and 100000 s (more than one day,
        // at most two) gives "昨天". A month is counted as 30 days and a year as 360 days. A future
        // time gives a negative value and falls into "刚刚".
        long elapsed = nowTime - timeSeconds;
        if (elapsed <= 60) {
            text = "刚刚";
        } else if (elapsed <= 60 * 60) {
            elapsed = elapsed / 60;
            text = elapsed + "分钟前";
        } else if (elapsed <= 60 * 60 * 24) {
            elapsed = elapsed / (60 * 60);
            text = elapsed + "小时前";
        } else if (elapsed <= 60 * 60 * 24 * 2) {
            text = "昨天";
        } else if (elapsed <= 60 * 60 * 24 * 3) {
            text = "前天";
        } else if (elapsed <= 60 * 60 * 24 * 30) {
            elapsed = elapsed / (60 * 60 * 24);
            text = elapsed + "天前";
        } else if (elapsed <= 60 * 60 * 24 * 30 * 12) {
            long i = elapsed / (60 * 60 * 24 * 30);
            long j = (elapsed % (60 * 60 * 24 * 30)) / (60 * 60 * 24);
            text = i + "个月前";
        } else {
            long i = elapsed / (60 * 60 * 24 * 30 * 12);
            int j = calendar.get(Calendar.MONTH) + 1;
            text = i + "年前";
        }
        return text;
    }

    /**
     * 用来判断所给的时间是否晚于现在时刻
     *
     * @param dateTime
     * @return boolean
     */
    public static boolean isBeforeNow(String dateTime) {

        // Returns true only when the parsed time is after the current moment. Empty or unparseable
        // input gives false.
        if (StringUtil.isNotEmpty(dateTime)) {
            Date nowDate = new Date();
            Date examDate = null;
            try {
                examDate = sdf.parse(dateTime);

                return nowDate.before(examDate);
            } catch (ParseException e) {
                try {
                    examDate = engSdf.parse(dateTime);
                    return nowDate.before(examDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 返回当前时间，格式如 2015-01-01 10:01:00
     *
     * @return String
     */
    public static String nowDateTime() {
        Date dt = new Date();
        return sdf.format(dt);
    }

    /**
     * 
     * yyyy-mm-dd 转换为MM月dd日
     * @return String
     */
    public static String toChineseMonthDay(String dateString) {
        // Unparseable input returns an empty string. Input with month 3 and day 7 becomes
        // "03月07日".
        String sReturn = "";
        SimpleDateFormat formatterFrom = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = formatterFrom.parse(dateString);
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            sReturn = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sReturn;
    }
}
