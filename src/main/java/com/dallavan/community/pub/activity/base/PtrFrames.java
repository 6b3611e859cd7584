package com.dallavan.community.pub.activity.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;

import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

/**
 * Finds and sets up, under root, the pull-to-refresh frame (ptrFrameLayout, header as in
 * BaseListActivity), the optional load-more container (load_more_list_view_container) and the
 * load view over loadLay. Shared by BaseFrameActivity, BaseFrameFragment and BaseListFragment.
 */
abstract class PtrFrames {
    final PtrFrameLayout frame;
    final LoadMoreListViewContainer loadMoreContainer;
    final LoadViewHelper viewHelper;

    abstract void refresh();

    abstract void loadMore();

    PtrFrames(View root) {
        Context context = root.getContext();
        frame = (PtrFrameLayout) root.findViewById(R.id.ptrFrameLayout);
        StoreHouseHeader header = new StoreHouseHeader(context);
        header.setPadding(0, DensityUtil.dip2px(context, 15), 0, 0);
        header.setTextColor(context.getResources().getColor(R.color.gray));
        header.initWithString("Loading...");
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A wrapped list is checked itself, so the pull starts only with the list at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content instanceof LoadMoreListViewContainer ? ((ViewGroup) content).getChildAt(0) : content, header);
            }
        });
        loadMoreContainer = (LoadMoreListViewContainer) root.findViewById(R.id.load_more_list_view_container);
        if (loadMoreContainer != null) {
            loadMoreContainer.useDefaultFooter();
            loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
                @Override
                public void onLoadMore(LoadMoreListViewContainer container) {
                    loadMore();
                }
            });
        }
        // A tap on the loading, error or empty view retries through refresh.
        viewHelper = new LoadViewHelper(root.findViewById(R.id.loadLay));
        viewHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }
}
