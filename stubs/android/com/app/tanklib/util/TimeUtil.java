/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): date helpers.
 * Written from the app's callers.
 */
package com.app.tanklib.util;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** The weekday of the date, e.g. "周一". */
    public static String getWeekOfDateText(Date date) {
        return getWeekOfDateText(date, 0);
    }

    /** The weekday of the date plus the given number of days. */
    public static String getWeekOfDateText(Date date, int plusDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, plusDays);
        return WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Negative, zero or positive as a is before, at or after b. */
    public static int dateCompare(Date a, Date b) {
        return a.compareTo(b);
    }
}
