/*
 * Shows a saved tumour assessment passed in as "vo". The header holds the assessment time, and
 * each Tumor.Item below gets an inflated row with its name, result and advice. Everything is built
 * once in findView, with no network load.
 */
package com.dallavan.community.pub.activity.app.assess;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.model.app.assess.Tumor;
import com.dallavan.community.pub.util.DateUtil;

/**
 * The tumour self-assessment result of extra "vo": the risk and advice for each cancer.
 */
public class TumorAssessResultActivity extends BaseActivity {

	Tumor vo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tumor_assess_result);
		// vo and vo.list must both be non-null, since findView reads them without checks.
		vo = (Tumor) getIntent().getSerializableExtra("vo");
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("评估结果");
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
		((TextView) findViewById(R.id.date)).setText("评估时间：" + DateUtil.getDateTime(vo.createdate));
		LinearLayout resultLay = (LinearLayout) findViewById(R.id.resultLay);
		// Rows are added in list order, so an empty list leaves only the date.
		for (Tumor.Item item : vo.list) {
			// With attachToRoot false, inflate returns the item view itself with LinearLayout
			// params. Its fields can then be filled before addView attaches it.
			View view = LayoutInflater.from(baseContext).inflate(R.layout.tumor_assess_result_item, resultLay, false);
			((TextView) view.findViewById(R.id.name)).setText(item.name);
			((TextView) view.findViewById(R.id.result)).setText(item.result);
			((TextView) view.findViewById(R.id.advice)).setText(item.advice);
			resultLay.addView(view);
		}
	}
}
