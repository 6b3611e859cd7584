package com.dallavan.community.pub.activity.app.monitor2;

import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.monitor2.fragment.YDFragment;

/** 运动监测 */
public class MonYDActivity extends MonBaseActivity {
	@Override
	String title() {
		return "运动";
	}

	@Override
	int monitorType() {
		return 4;
	}

	@Override
	BaseFragment newFragment() {
		return new YDFragment();
	}
}
