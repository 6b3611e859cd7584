/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): debug log,
 * written only while debug is on. Written from the app's callers.
 */
package com.app.tanklib.util;

import android.util.Log;

public class AppLogger {
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void i(String msg) {
        if (debug) {
            Log.i("AppLogger", String.valueOf(msg));
        }
    }
}
