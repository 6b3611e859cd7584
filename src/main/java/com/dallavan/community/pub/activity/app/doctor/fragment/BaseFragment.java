/*
 * Base for tab fragments that share the context, application and logged-in user, which onCreate
 * fills. setUserVisibleHint passes visibility changes to the abstract startHint and endHint, but
 * only after onCreate has set isCreated. onDestroy clears urlMap when a subclass has assigned it.
 * The show*View methods do nothing when neither view holder has been set.
 */
package com.dallavan.community.pub.activity.app.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.model.LoginUser;

/**
 * Base of the tab fragments inside screens (same role as fragment.index.BaseFragment, without the
 * list hooks). startHint()/endHint() follow the visible hint once the fragment is created; the
 * show*View methods use mEmptyLayout, else viewHelper.
 */
public abstract class BaseFragment extends Fragment {
	public LoginUser loginUser;
	public AppApplication application;
	public Context baseContext;
	public EmptyLayout mEmptyLayout;
	public LoadViewHelper viewHelper;
	public IndexUrlCache urlMap;
	public boolean isCreated = false;
	/**
	 * This class never changes isLoaded; subclasses own it.
	 */
	public boolean isLoaded = false;
	// true once the fragment has been shown after creation
	public boolean isReceiver = false;
	public View mainView;

	public abstract void startHint();

	public abstract void endHint();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints that arrive before onCreate are ignored. A fragment already visible at creation
		// gets no startHint from here.
		if (isCreated) {
			if (isVisibleToUser) {
				// isReceiver is set before startHint, so startHint already sees it true. Nothing
				// in this class resets it.
				isReceiver = true;
				startHint();
			} else {
				endHint();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = getActivity();
		isCreated = true;
		application = (AppApplication) getActivity().getApplication();
		// The login user is read once at creation, and this class does not read it again.
		loginUser = application.getLoginUser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// urlMap stays null unless a subclass assigns it, hence the check.
		if (urlMap != null) {
			urlMap.cleanAll();
		}
	}

	public void showErrorView() {
		if (mEmptyLayout != null) {
			mEmptyLayout.showError("加载失败，点击重试");
		} else if (viewHelper != null) {
			viewHelper.showError("加载失败，点击重试");
		}
	}

	public void showEmptyView() {
		if (mEmptyLayout != null) {
			mEmptyLayout.showEmpty();
		} else if (viewHelper != null) {
			viewHelper.showEmpty();
		}
	}

	public void showLoadingView() {
		if (mEmptyLayout != null) {
			mEmptyLayout.showLoading();
		} else if (viewHelper != null) {
			viewHelper.showLoading();
		}
	}
}
