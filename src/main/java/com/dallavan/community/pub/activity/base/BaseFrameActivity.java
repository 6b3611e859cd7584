package com.dallavan.community.pub.activity.base;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

/**
 * List activity with pull-to-refresh and load-more. Pages hold 10 rows. The layout must contain
 * ptrFrameLayout, load_more_list_view_container (wrapping the ListView) and loadLay; the list's own
 * id is free. The show*View methods of BaseListActivity apply: overlays only while isEmpty().
 */
public abstract class BaseFrameActivity extends BaseListActivity {
	public LoadMoreListViewContainer loadMoreContainer;

	{
		pageSize = 10;
	}

	/** Call after setContentView. */
	public void initPtrFrameLayout() {
		PtrFrames views = new PtrFrames(findViewById(android.R.id.content)) {
			@Override
			void refresh() {
				onRefresh();
			}

			@Override
			void loadMore() {
				onLoadMore();
			}
		};
		frame = views.frame;
		loadMoreContainer = views.loadMoreContainer;
		viewHelper = views.viewHelper;
	}

	/** Asked when the list reaches its end and the last page said more exist. */
	protected void onLoadMore() {
	}
}
