/*
 * Abstract base for main-page fragments: on creation it caches the activity, application and
 * logged-in user, then turns later visibility changes into startHint or endHint calls, and its
 * view-state helpers pass error, empty and loading states to an optional EmptyLayout. Subclasses
 * must assign mainView before findActionBar and mEmptyLayout before the state helpers have any
 * effect.
 */
package com.dallavan.community.pub.fragment.index;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseFrameFragment;
import com.dallavan.community.pub.model.LoginUser;

/**
 * 功能：主页面的基类
 * 
 */
public abstract class BaseFragment extends BaseFrameFragment {
	public LoginUser loginUser;
	public AppApplication application;
	public Context baseContext;
	public BsoftActionBar actionBar;
	public EmptyLayout mEmptyLayout;
	public IndexUrlCache urlMap;
	//是否创建完成
	public boolean isCreated = false;
	//是否加载完成
	public boolean isLoaded = false;
	//当前Fragment是否处于被选中状态
	public boolean isReceiver = false;
	public View mainView;
	
	@Override
	public abstract void startHint();

	@Override
	public abstract void endHint();
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility hints that arrive before onCreate are dropped, because only onCreate sets
		// isCreated; isReceiver is set here but never cleared.
		if (isCreated) {
			if (isVisibleToUser) {
				isReceiver = true;
				startHint();
			} else {
				endHint();
			}
		}
	}
	
	public void findActionBar(){
		// Throws NullPointerException if mainView has not been assigned yet.
		actionBar = (BsoftActionBar)mainView.findViewById(R.id.actionbar);
		actionBar.setBackGround(getResources().getColor(R.color.actionbar_bg));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = getActivity();
		isCreated = true;
		application = (AppApplication)getActivity().getApplication();
		loginUser = application.getLoginUser();
	}
	
	/**
	 * Every state helper does nothing while mEmptyLayout is null.
	 */
	public void showErrorView(){
		if(mEmptyLayout != null){
			mEmptyLayout.showError("加载失败，点击重试");
		}
	}
	
	public void showErrorView(String error){
		if(mEmptyLayout != null){
			mEmptyLayout.showError(error);
		}
	}
	
	public void showEmptyView(){
		if(mEmptyLayout != null){
			mEmptyLayout.showEmpty();
		}
	}
	
	public void showLoadingView(){
		if(mEmptyLayout != null){
			mEmptyLayout.showLoading();
		}
	}
	
	public void hideView(){
		if(mEmptyLayout != null){
			mEmptyLayout.showNoror();
		}
	}
}
