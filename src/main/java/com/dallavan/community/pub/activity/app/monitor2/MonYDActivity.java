/*
 * Exercise screen: titled 运动, passes MonBaseDataVo.TYPE_STEP as monitorType, and supplies a
 * YDFragment when MonBaseActivity finds no fragment already in its container.
 */
package com.dallavan.community.pub.activity.app.monitor2;

import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.monitor2.fragment.YDFragment;
import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;

/** 运动监测 */
public class MonYDActivity extends MonBaseActivity {
	@Override
	String title() {
		return "运动";
	}

	@Override
	int monitorType() {
		return MonBaseDataVo.TYPE_STEP;
	}

	@Override
	BaseFragment newFragment() {
		return new YDFragment();
	}
}
