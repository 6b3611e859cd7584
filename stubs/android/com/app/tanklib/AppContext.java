/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the application
 * context, reachable from anywhere once BaseApplication.onCreate has run. Written from the app's callers.
 */
package com.app.tanklib;

import android.content.Context;

public class AppContext {
    static Context context;

    public static Context getContext() {
        return context;
    }
}
