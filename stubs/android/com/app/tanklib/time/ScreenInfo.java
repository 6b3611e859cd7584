/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the screen size
 * of an activity. Written from the app's callers.
 */
package com.app.tanklib.time;

import android.app.Activity;

public class ScreenInfo {
    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    /** Screen height in px. */
    public int getHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
