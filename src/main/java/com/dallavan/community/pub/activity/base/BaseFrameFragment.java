package com.dallavan.community.pub.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.model.LoginUser;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Fragment with pull-to-refresh and load-more (the fragment twin of BaseFrameActivity). Subclasses
 * drive startHint()/endHint() themselves. The show*View methods use the load view only while the
 * list is empty; otherwise they toast.
 */
public abstract class BaseFrameFragment extends Fragment {
	public LoginUser loginUser;
	public boolean isCreated = false;
	// set once the index data has been loaded
	public boolean indexOk = false;
	public PtrFrameLayout frame;
	public LoadMoreListViewContainer loadMoreContainer;
	public LoadViewHelper viewHelper;

	public abstract void startHint();

	public abstract void endHint();

	public abstract void onRefresh();

	public abstract boolean isEmpty();

	protected void onLoadMore() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
		loginUser = ((AppApplication) getActivity().getApplication()).getLoginUser();
	}

	/** root must contain ptrFrameLayout and loadLay, and may contain load_more_list_view_container. */
	public void initPtrFrameLayout(View root) {
		PtrFrames views = new PtrFrames(root) {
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

	public void showErrorView() {
		if (isEmpty()) viewHelper.showError("加载失败，点击重试");
		else Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
	}

	public void showErrorView(String error) {
		if (isEmpty()) viewHelper.showError(error);
		else Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}

	public void showEmptyView() {
		if (isEmpty()) viewHelper.showEmpty();
		else Toast.makeText(getActivity(), "数据为空", Toast.LENGTH_SHORT).show();
	}

	public void showLoadingView() {
		if (isEmpty()) viewHelper.showLoading();
	}
}
