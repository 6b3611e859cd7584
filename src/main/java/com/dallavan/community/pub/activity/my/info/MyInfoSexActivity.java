/*
 * Shows a two-item single-choice list and returns the pick as "1" or "2", the row position plus
 * one. Whether the sex extra is present, not its value, decides if the answer is broadcast to the
 * profile or returned to the caller.
 */
package com.dallavan.community.pub.activity.my.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;

/**
 * Picks a sex as "value" "1" (男) or "2" (女). Opened with "sex" (MyInfoActivity, which saves it)
 * it answers by the my.info broadcast with index 3; otherwise by RESULT_OK.
 */
public class MyInfoSexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dic);
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("性别");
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
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(baseContext, android.R.layout.simple_list_item_single_choice,
				new String[]{"男", "女"}));
		int sex = getIntent().getIntExtra("sex", 0);
		// A known value pre-checks its row, so sex 2 checks the second row; 0 or any other value
		// leaves no row checked.
		if (sex == 1 || sex == 2) {
			listView.setItemChecked(sex - 1, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = String.valueOf(position + 1);
				// hasExtra is true even when the caller passed 0.
				if (getIntent().hasExtra("sex")) {
					Intent intent = new Intent("com.dallavan.community.pub.my.info");
					intent.putExtra("index", 3);
					intent.putExtra("value", value);
					sendBroadcast(intent);
				} else {
					// The caller gets back its own launch intent with value added, so its other
					// extras return unchanged.
					getIntent().putExtra("value", value);
					setResult(RESULT_OK, getIntent());
				}
				finish();
			}
		});
	}
}
