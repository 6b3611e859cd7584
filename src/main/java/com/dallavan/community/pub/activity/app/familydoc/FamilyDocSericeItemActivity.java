/*
 * Reads a ServiceItemVo from the "vo" extra, puts its title in the action bar and writes the rest
 * into one text view.
 */
package com.dallavan.community.pub.activity.app.familydoc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.model.app.familydoc.ServiceItemVo;

/**
 * Shows one service item of a family doctor ("vo"): its title, whether it is free, and its
 * description.
 */
public class FamilyDocSericeItemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_text);
		findView();
	}

	@Override
	public void findView() {
		// With no "vo" extra this is null and the next field access throws. An isfree of 1 shows
		// the free label; any other value shows the paid label, followed by a blank line and the
		// item's info.
		ServiceItemVo vo = (ServiceItemVo) getIntent().getSerializableExtra("vo");
		findActionBar();
		actionBar.setTitle(vo.title);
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
		((TextView) findViewById(R.id.text)).setText((vo.isfree == 1 ? "免费服务" : "收费服务") + "\n\n" + vo.info);
	}
}
