/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): puts a loading /
 * error / empty panel in the place of a view, and puts the view back. Written from the app's callers.
 */
package com.app.tanklib.view.loading;

import android.view.View;
import android.view.ViewGroup;

public class LoadViewHelper {
    private final View target;
    private final StateView stateView;
    private String emptyText = "暂无数据";
    private View.OnClickListener listener;

    public LoadViewHelper(View target) {
        this.target = target;
        stateView = new StateView(target.getContext());
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    /** Called on a tap on the error or empty panel (retry). */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        swap(true, "加载中...", null);
    }

    public void showError(String message) {
        swap(false, message, listener);
    }

    public void showEmpty() {
        swap(false, emptyText, listener);
    }

    /** Puts the target view back in its place. */
    public void restore() {
        replace(stateView, target);
    }

    private void swap(boolean loading, String message, View.OnClickListener click) {
        stateView.show(loading, message, false);
        stateView.setOnClickListener(click);
        stateView.setClickable(click != null);
        replace(target, stateView);
    }

    private static void replace(View out, View in) {
        ViewGroup parent = (ViewGroup) out.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(out);
        parent.removeViewAt(index);
        parent.addView(in, index, out.getLayoutParams());
    }
}
