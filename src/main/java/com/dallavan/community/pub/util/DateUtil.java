/*
 * Turns millisecond times into text and text back into dates, always in the local time zone. Every
 * overload that takes a pattern builds a new SimpleDateFormat, while format3 and format4 are
 * shared. The parsing helpers report text they cannot parse with a sentinel instead of throwing:
 * null, "" or -1, depending on the method.
 */
package com.dallavan.community.pub.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 功能：日期格式化与解析（本地时区）
 */
public class DateUtil {
    public static final SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat format4 = new SimpleDateFormat("MM-dd");

    public static String getDateTime(SimpleDateFormat format, long time) {
        return format.format(new Date(time));
    }

    public static String getDateTime(String pattern, long time) {
        // A new formatter is built on each call, so a malformed pattern throws
        // IllegalArgumentException here, uncaught.
        return getDateTime(new SimpleDateFormat(pattern), time);
    }

    /**
     * 按格式解析，不能解析时返回null
     */
    public static Date getDateTime(String pattern, String text) {
        try {
            // SimpleDateFormat is lenient by default, so "2020-13-01" rolls over to 2021-01-01.
            // parse(String) also stops at the end of a valid prefix, so "2020-01-05xyz" still
            // parses.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDateTime(long time) {
        return getDateTime("yyyy-MM-dd HH:mm", time);
    }

    public static String dateFormate(long time, String pattern) {
        return getDateTime(pattern, time);
    }

    /**
     * 把from格式的日期文本转为to格式，不能解析时返回""
     */
    public static String formatDateStr(String text, String from, String to) {
        Date date = getDateTime(from, text);
        // Example: ("2020-03-05", "yyyy-MM-dd", "MM-dd") gives "03-05". A null text throws inside
        // the parse, the catch returns null, and the result is "".
        return date == null ? "" : getDateTime(to, date.getTime());
    }

    public static String getString(Date date) {
        return format3.format(date);
    }

    public static String getBirthDateTime(long time) {
        return getDateTime(format3, time);
    }

    /**
     * "yyyy-MM-dd"转毫秒，不能解析时返回-1
     */
    public static long getUtcTimeByStr(String text) {
        Date date = getDateTime("yyyy-MM-dd", text);
        return date == null ? -1 : date.getTime();
    }

    /**
     * 日期("yyyy-MM-dd")不晚于今天时为true
     */
    public static boolean check(String text) {
        Date date = getDateTime("yyyy-MM-dd", text);
        // The parsed date is midnight at the start of that day, so today's date is never after now
        // and passes, while tomorrow's fails.
        return date != null && !date.after(new Date());
    }

    /**
     * 周岁
     */
    public static int getAge(long birthdate) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthdate);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // && binds tighter than ||, so days are compared only when the months are equal. Example:
        // born 2000-05-20, on 2024-05-19 the year difference is 24, the days 19 < 20 drop it to
        // 23, and on 2024-05-20 it stays 24.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }
}
