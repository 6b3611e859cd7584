/*
 * Base for the app's screens, built on tanklib's BaseActivity. At creation it keeps the
 * application and the logged-in user for subclasses, and it returns the action strings and action
 * bar color the parent asks for. Its loading, empty and error methods go to mEmptyLayout if set,
 * else to viewHelper, and do nothing when neither is set. When an intent carries a PushInfo,
 * loginDiglog shows a non-cancelable dialog with its description, and the dialog's button leads to
 * exitToLogin.
 */
package com.dallavan.community.pub.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.account.LoginActivity;
import com.dallavan.community.pub.model.LoginUser;
import com.dallavan.community.pub.push.PushInfo;

public abstract class BaseActivity extends com.app.tanklib.activity.BaseActivity {

	public AppApplication application;
	public LoginUser loginUser;
	public IndexUrlCache urlMap;
	LayoutInflater baseLayoutInflater;
	public LoadViewHelper viewHelper;
	public EmptyLayout mEmptyLayout;
	public boolean isReceiver = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AppApplication) getApplication();
		// Read once here, so subclasses can use loginUser in their own onCreate after calling
		// super.
		loginUser = application.getLoginUser();
	}

	@Override
	public String getSSOLoginAction() {
		return "com.dallavan.community.pub.logout.action";
	}
	
	@Override
	public void loginDiglog(Intent intent) {
		// Only intents with a PushInfo extra open the dialog; an open dialog is dismissed first so
		// two don't stack.
		PushInfo pushInfo = (PushInfo)intent.getSerializableExtra("pushInfo");
		if(pushInfo!=null){
			if(loginBuilder != null){
				loginBuilder.dismiss();
			}
			logout(pushInfo.description);
		}
	}

	@Override
	public int getActionBarBg() {
		return R.color.actionbar_bg;
	}

	@Override
	public String getCloseAction() {
		return "com.dallavan.community.pub.close.action";
	}
	
	public abstract void findView();
	
	public void back(){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window.
		if(loginBuilder != null){
			loginBuilder.dismiss();
		}
		if(urlMap != null){
			urlMap.cleanAll();
		}
	}

	public int getDialogWidth() {
		// Integer math, multiply first: a 1080 px wide screen gives 810.
		return AppApplication.getWidthPixels() * 75 / 100;
	}

	public void showErrorView() {
		if (mEmptyLayout != null) {
			mEmptyLayout.showError("加载失败，点击重试");
		} else if (viewHelper != null) {
			viewHelper.showError("加载失败，点击重试");
		}
	}

	public void showErrorView(String error) {
		if (mEmptyLayout != null) {
			mEmptyLayout.showError(error);
		} else if (viewHelper != null) {
			viewHelper.showError(error);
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
		if(mEmptyLayout != null){
			mEmptyLayout.showLoading();
		}else if (viewHelper != null) {
			viewHelper.showLoading();
		}
	}

	public void hideView() {
		if (mEmptyLayout != null) {
			// Only mEmptyLayout is cleared; viewHelper keeps its current state.
			mEmptyLayout.showNoror();
		}
	}
	
	Dialog loginBuilder;
	View loginDialog;

	void logout(String description) {
		if (baseLayoutInflater == null)
			baseLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loginBuilder = new Dialog(baseContext, R.style.alertDialogTheme);
		// With cancel off, back and outside taps can't close it; the button is the only way out.
		loginBuilder.setCancelable(false);
		loginBuilder.show();
		loginDialog = baseLayoutInflater.inflate(R.layout.logout_push_alert1, null);
		// 85% of screen width, e.g. 918 px on a 1080 px screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				AppApplication.getWidthPixels() * 85 / 100,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loginBuilder.setContentView(loginDialog, layoutParams);

		TextView message = (TextView) loginDialog.findViewById(R.id.message);
		message.setText(description);

		loginDialog.findViewById(R.id.delect).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						loginBuilder.dismiss();
						exitToLogin();
					}
				});
	}

	public void exitToLogin() {
		// Clears the in-memory login data and three cached preference entries. It then broadcasts
		// the same close action that getCloseAction returns, so open screens listening for it can
		// finish, and opens LoginActivity.
		application.clearInfo();
		TPreferences.getInstance().setStringData("index", null);
		TPreferences.getInstance().setStringData("weather",null);
		TPreferences.getInstance().setStringData("dynamic", null);
		sendBroadcast(new Intent("com.dallavan.community.pub.close.action"));
		Intent intent = new Intent(baseContext,LoginActivity.class);
		startActivity(intent);
	}
}
