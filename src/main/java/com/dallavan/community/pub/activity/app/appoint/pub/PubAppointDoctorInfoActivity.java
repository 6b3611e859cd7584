/*
 * Shows a doctor's introduction, taking the title and the text from intent extras. No data is
 * loaded from the network.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;

/**
 * 医生简介："name" 为标题，"introduce"（HTML）为内容
 */
public class PubAppointDoctorInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pubappoint_doctor_info);
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(getIntent().getStringExtra("name"));
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		// When StringUtil.isEmpty reports the text empty, "暂无" is shown. Otherwise Html.fromHtml
		// turns the markup into styled text.
		String introduce = getIntent().getStringExtra("introduce");
		((TextView) findViewById(R.id.introduce)).setText(StringUtil.isEmpty(introduce) ? "暂无" : Html.fromHtml(introduce));
	}
}
