/*
 * Blood-pressure screen: titled 血压, passes MonBaseDataVo.TYPE_BLOOD_PRESSURE as monitorType, and
 * supplies an XYFragment when MonBaseActivity finds no fragment already in its container.
 */
package com.dallavan.community.pub.activity.app.monitor2;

import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.monitor2.fragment.XYFragment;
import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;

/** 血压监测 */
public class MonXYActivity extends MonBaseActivity {
	@Override
	String title() {
		return "血压";
	}

	@Override
	int monitorType() {
		return MonBaseDataVo.TYPE_BLOOD_PRESSURE;
	}

	@Override
	BaseFragment newFragment() {
		return new XYFragment();
	}
}
