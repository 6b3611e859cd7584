/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the app's
 * string settings in SharedPreferences. Written from the app's callers.
 */
package com.app.tanklib;

import android.content.Context;
import android.content.SharedPreferences;

public class TPreferences {
    private static TPreferences instance;
    private final SharedPreferences preferences;

    public TPreferences(Context context) {
        preferences = context.getSharedPreferences("tanklib", Context.MODE_PRIVATE);
        instance = this;
    }

    /** The instance made last (by the application at start). */
    public static TPreferences getInstance() {
        return instance;
    }

    public String getStringData(String key) {
        return preferences.getString(key, null);
    }

    /** A null value removes the key. */
    public void setStringData(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
