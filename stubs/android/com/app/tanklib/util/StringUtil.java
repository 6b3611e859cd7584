/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): text helpers.
 * Written from the app's callers.
 */
package com.app.tanklib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StringUtil {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The first max characters followed by "…" when s is longer; null stays null. */
    public static String getTextLimit(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max) + "…";
    }

    /** The whole raw resource as UTF-8 text, or null when it cannot be read. */
    public static String readFileFromRaw(Context context, int rawId) {
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
