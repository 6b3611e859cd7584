package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK (not served; plain): nothing to initialise. */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
