/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): date text check.
 * Written from the app's callers.
 */
package com.app.tanklib.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

    /** Whether the whole text is a valid date in the pattern; false for null. */
    public static boolean isDate(String text, String pattern) {
        if (text == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return format.parse(text, pos) != null && pos.getIndex() == text.length();
    }
}
