/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the adapter of a
 * SearchBox's result list; filter() gets the box's text on every change. Written from the app's callers.
 */
package com.app.tanklib.searchbox;

import android.widget.BaseAdapter;

public abstract class SearchAdapter extends BaseAdapter {

    public abstract void filter(String text);
}
