package in.srain.cube.views.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for cube-sdk's LoadMoreListViewContainer (1.0.44, the served one, lacks loadMoreError):
 * wraps a ListView child and asks the handler for more when the list is scrolled to its end and
 * more is available. The default footer shows loading / no more / the error (tap to retry).
 */
public class LoadMoreListViewContainer extends LinearLayout {
    ListView listView;
    LoadMoreHandler handler;
    TextView footer;
    boolean loading, hasMore, error;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) getChildAt(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) tryLoadMore();
            }
        });
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    public void useDefaultFooter() {
        footer = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!error) return;
                error = false;
                tryLoadMore();
            }
        });
        FrameLayout wrap = new FrameLayout(getContext());
        wrap.addView(footer);
        listView.addFooterView(wrap, null, false);
    }

    /** hasMore keeps load-more on; without it the footer says there is no more. */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        // emptyResult is not used here; in the library, finishing with an empty result and no more
        // data shows the footer's empty-list text instead of the no-more text.
        loading = false;
        error = false;
        this.hasMore = hasMore;
        showFooter(hasMore ? null : "没有更多了");
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        error = true;
        showFooter((errorMessage == null || errorMessage.length() == 0 ? "加载失败" : errorMessage) + "，点击重试");
    }

    void tryLoadMore() {
        if (loading || error || !hasMore || handler == null) return;
        loading = true;
        showFooter("加载中...");
        handler.onLoadMore(this);
    }

    void showFooter(String text) {
        if (footer == null) return;
        footer.setText(text);
        footer.setVisibility(text == null ? GONE : VISIBLE);
    }
}
