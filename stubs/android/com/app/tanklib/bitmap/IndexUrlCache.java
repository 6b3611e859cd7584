/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the picture URLs
 * a screen shows, by row index, so that their cached pictures are dropped when a row gets another
 * URL, when more than the capacity are held, and when the screen closes. Written from the app's callers.
 */
package com.app.tanklib.bitmap;

import com.app.tanklib.bitmap.view.NetImageView;

import java.util.LinkedHashMap;
import java.util.Map;

public class IndexUrlCache {
    private final Map<Integer, String> urls;

    public IndexUrlCache(final int capacity) {
        urls = new LinkedHashMap<Integer, String>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, String> eldest) {
                if (size() > capacity) {
                    drop(eldest.getValue());
                    return true;
                }
                return false;
            }
        };
    }

    public void add(int key, String url) {
        String old = urls.put(key, url);
        if (old != null && !old.equals(url)) {
            drop(old);
        }
    }

    public void cleanAll() {
        for (String url : urls.values()) {
            drop(url);
        }
        urls.clear();
    }

    private static void drop(String url) {
        if (url != null) {
            NetImageView.CACHE.remove(url);
        }
    }
}
