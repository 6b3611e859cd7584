/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the application
 * base with the app's service registry, screen width and store directory. Written from the app's callers.
 */
package com.app.tanklib;

import android.app.Application;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application {
    private static int widthPixels;

    /** App singletons served by {@link #getSystemService(String)}. */
    protected Map<String, Object> serviceMap = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.context = this;
        widthPixels = getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWidthPixels() {
        return widthPixels;
    }

    @Override
    public Object getSystemService(String name) {
        Object service = serviceMap.get(name);
        return service != null ? service : super.getSystemService(name);
    }

    /** Directory of the app's own files, existing, ending with "/". */
    public String getStoreDir() {
        File dir = new File(getFilesDir(), getTag());
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public String getTag() {
        return "tanklib";
    }
}
