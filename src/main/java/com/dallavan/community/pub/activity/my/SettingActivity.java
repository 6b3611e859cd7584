/*
 * Settings screen with a back action and a logout button.
 */
package com.dallavan.community.pub.activity.my;

import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;

/**
 * 设置: logging out clears the user like BaseActivity's forced logout, closes every screen and
 * opens the login screen.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain a view with id logout, which findView wires up.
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
		// Logout is handed entirely to exitToLogin, inherited from BaseActivity; this screen does
		// no cleanup of its own.
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitToLogin();
			}
		});
	}
}
