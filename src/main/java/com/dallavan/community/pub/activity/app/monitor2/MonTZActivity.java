/*
 * Weight screen: titled 体重, passes MonBaseDataVo.TYPE_WEIGHT as monitorType, and supplies a
 * TZFragment when MonBaseActivity finds no fragment already in its container.
 */
package com.dallavan.community.pub.activity.app.monitor2;

import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.monitor2.fragment.TZFragment;
import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;

/** 体重监测 */
public class MonTZActivity extends MonBaseActivity {
	@Override
	String title() {
		return "体重";
	}

	@Override
	int monitorType() {
		return MonBaseDataVo.TYPE_WEIGHT;
	}

	@Override
	BaseFragment newFragment() {
		return new TZFragment();
	}
}
