/*
 * Shows a read-only text sheet for the VaccineInfo in extra "data", titled with its name; current
 * 2 and count 3 render as 第2剂/共3剂.
 */
package com.dallavan.community.pub.activity.my.family;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.model.app.implement.VaccineInfo;

/**
 * Shows one vaccine ("data"): when and how it is given, what it prevents and its side effects.
 */
public class VaccineInfoActivity extends BaseActivity {
	/**
	 * vo.must and vo.free index these label arrays directly, so both values must lie within 0..3.
	 */
	static final String[] MUST = {"", "必打", "推荐", "可选"};
	static final String[] FREE = {"", "免费", "收费", "免费/收费"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_text);
		findView();
	}

	@Override
	public void findView() {
		// The extra must be present, because its name and fields are read with no null check.
		VaccineInfo vo = (VaccineInfo) getIntent().getSerializableExtra("data");
		findActionBar();
		actionBar.setTitle(vo.name);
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
		((TextView) findViewById(R.id.text)).setText("接种时间：" + vo.target
				+ "\n接种剂次：第" + vo.current + "剂/共" + vo.count + "剂"
				+ "\n接种部位：" + vo.part
				+ "\n类别：" + MUST[vo.must] + "  " + FREE[vo.free]
				+ "\n\n可预防疾病：\n" + vo.prophylactic
				+ "\n\n主要副作用：\n" + vo.meno);
	}
}
