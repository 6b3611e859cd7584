/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): dp to px.
 * Written from the app's callers.
 */
package com.app.tanklib.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
