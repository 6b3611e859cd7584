/*
 * Blood-sugar screen: titled 血糖, passes MonBaseDataVo.TYPE_SUGAR as monitorType, and supplies an
 * XTFragment when MonBaseActivity finds no fragment already in its container.
 */
package com.dallavan.community.pub.activity.app.monitor2;

import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.monitor2.fragment.XTFragment;
import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;

/** 血糖监测 */
public class MonXTActivity extends MonBaseActivity {
	@Override
	String title() {
		return "血糖";
	}

	@Override
	int monitorType() {
		return MonBaseDataVo.TYPE_SUGAR;
	}

	@Override
	BaseFragment newFragment() {
		return new XTFragment();
	}
}
