/*
 * The web view has to exist before a page loads, so onCreate runs findView first and only then
 * loads extra "url". The action bar's back button calls back(), and the web view client keeps
 * navigation inside this screen.
 */
package com.dallavan.community.pub.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
public class WebActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findView();
		// webView is assigned in findView, which must run before this call.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void findView() {
		// Sets up actionBar, which the next two lines use.
		findActionBar();
		actionBar.setTitle(getIntent().getStringExtra("title"));
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}

			@Override
			public void performAction(View view) {
				back();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		// Scripts on the loaded page are allowed to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen.
		webView.setWebViewClient(new WebViewClient());
	}
}
