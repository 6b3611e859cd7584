package com.dallavan.community.pub.activity.app.remind;

import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;

/**
 * 提醒: hosts BabyFragment, which loads on its first visible hint.
 */
public class RemindActivity extends BaseActivity {

	BabyFragment babyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		findView();
		babyFragment = new BabyFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content, babyFragment).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The fragment's views exist once onStart has run; only then may it load.
		babyFragment.setUserVisibleHint(true);
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("提醒");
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
	}
}
