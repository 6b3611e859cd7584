/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): a view that wraps
 * a scrollable view and, when pulled down at its top, shows a header and calls its refresh
 * listener. setRefreshing() only shows the header. Written from the app's callers.
 */
package com.app.tanklib.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header shown while pulling and refreshing. */
    public static class LoadingLayout extends LinearLayout {
        final ProgressBar progress;
        final TextView label;
        final TextView lastUpdated;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progress);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(20, 0, 0, 0);
            label = new TextView(context);
            label.setTextColor(Color.GRAY);
            lastUpdated = new TextView(context);
            lastUpdated.setTextColor(Color.GRAY);
            lastUpdated.setTextSize(12);
            lastUpdated.setVisibility(GONE);
            texts.addView(label);
            texts.addView(lastUpdated);
            addView(texts);
        }

        public void setLastUpdatedLabel(CharSequence text) {
            lastUpdated.setText(text);
            lastUpdated.setVisibility(text == null ? GONE : VISIBLE);
        }
    }

    private final LoadingLayout header;
    private final T refreshableView;
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // the layout's attributes (divider etc.) style the wrapped view; the id stays on this view
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(NO_ID);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view is scrolled to its top. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    /** Shows the refreshing header, without calling the listener. */
    public void setRefreshing() {
        refreshing = true;
        header.progress.setVisibility(VISIBLE);
        header.label.setText("正在刷新...");
        setHeaderHeight(threshold);
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    private boolean canPull() {
        return !refreshing && mode != Mode.DISABLED && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && canPull()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || (ev.getY() - downY > touchSlop && canPull());
                if (dragging) {
                    header.progress.setVisibility(GONE);
                    header.label.setText(pulled >= threshold ? "松开刷新" : "下拉刷新");
                    setHeaderHeight(pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && pulled >= threshold) {
                    dragging = false;
                    setRefreshing();
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                    return true;
                }
                // fall through: a short pull springs back
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }
}
