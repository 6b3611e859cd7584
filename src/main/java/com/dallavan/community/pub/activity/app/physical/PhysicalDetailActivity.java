/*
 * Reads the record from the intent, titles the action bar, writes the record's hospital name and
 * date into the header, then adds PhysicalSumFragment below it; getRecord exposes the same record
 * to the host's fragments.
 */
package com.dallavan.community.pub.activity.app.physical;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.model.app.diagnosis.DiagnosisRecord;

/**
 * 体检详情 of the physical-exam record in extra "record"; PhysicalSumFragment loads its summary.
 */
public class PhysicalDetailActivity extends BaseActivity {

	DiagnosisRecord record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_detail);
		// Read before findView, which reads its hosname and date; with no "record" extra that call
		// throws.
		record = (DiagnosisRecord) getIntent().getSerializableExtra("record");
		findView();
		// commit is asynchronous, so the fragment attaches after onCreate returns, by which time
		// record is already set.
		getSupportFragmentManager().beginTransaction().add(R.id.content, new PhysicalSumFragment()).commit();
	}

	public DiagnosisRecord getRecord() {
		return record;
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("体检详情");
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
		((TextView) findViewById(R.id.hosname)).setText(record.hosname);
		((TextView) findViewById(R.id.date)).setText(record.date);
	}
}
