/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the loading /
 * empty / error view of a list, set as the list's empty view, so it shows only while the list has
 * no items. Written from the app's callers.
 */
package com.app.tanklib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.app.tanklib.view.loading.StateView;

public class EmptyLayout {
    private final StateView stateView;

    /** Places the panel beside the list in the list's parent, with the list's layout params. */
    public EmptyLayout(Context context, AbsListView listView) {
        stateView = new StateView(context);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(stateView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
        listView.setEmptyView(stateView);
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        stateView.button.setOnClickListener(listener);
    }

    public void showLoading() {
        stateView.show(true, "加载中...", false);
    }

    public void showEmpty() {
        stateView.show(false, "暂无数据", false);
    }

    public void showError(String message) {
        stateView.show(false, message, true);
    }

    /** Shows nothing in the panel. */
    public void showNoror() {
        stateView.show(false, null, false);
    }
}
