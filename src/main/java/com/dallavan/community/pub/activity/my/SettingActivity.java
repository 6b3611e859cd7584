package com.dallavan.community.pub.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.TPreferences;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.account.LoginActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;

/**
 * 设置: logging out clears the user like BaseActivity's forced logout, closes every screen and
 * opens the login screen.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("设置");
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
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				application.clearInfo();
				TPreferences.getInstance().setStringData("index", null);
				TPreferences.getInstance().setStringData("weather", null);
				TPreferences.getInstance().setStringData("dynamic", null);
				sendBroadcast(new Intent("com.dallavan.community.pub.close.action"));
				startActivity(new Intent(baseContext, LoginActivity.class));
			}
		});
	}
}
