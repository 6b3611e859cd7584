/*
 * Base of the monitor screens: each subclass supplies a title, a type code and a new fragment, and
 * onCreate sets the layout, titles the action bar and places the fragment in R.id.container.
 */
package com.dallavan.community.pub.activity.app.monitor2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.base.BaseActivity;

/**
 * Host of one monitor fragment: gives it "monitorType" and, once created, the visible hint (its
 * startHint subscribes it to goal and reading events).
 */
public abstract class MonBaseActivity extends BaseActivity {

	abstract String title();

	/** 1 blood pressure, 2 sugar, 3 weight, 4 steps. */
	abstract int monitorType();

	abstract BaseFragment newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mon);
		findView();
		// After recreation the FragmentManager has already restored the earlier fragment into the
		// container, so a new one is only created when none is found.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment == null) {
			fragment = newFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("monitorType", monitorType());
			fragment.setArguments(bundle);
			// commitNow attaches the fragment before it returns, so it is added when
			// setUserVisibleHint runs on the next line.
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
		}
		// Set for both new and restored fragments, so either one starts as visible.
		fragment.setUserVisibleHint(true);
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(title());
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
