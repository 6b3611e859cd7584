/*
 * Presents the items of extra "data" as a single-choice list titled by extra "title", and checks
 * the one whose index equals that of "result". Tapping an item broadcasts it and finishes the
 * screen. Item names and datas share one order, so a row position indexes datas directly.
 */
package com.dallavan.community.pub.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * Picks one ChoiceItem of extra "data" (the current one, "result", is checked) and answers by
 * broadcasting extra "action" with the picked item as "result".
 */
public class DicActivity extends BaseActivity {

	ArrayList<ChoiceItem> datas;
	ChoiceItem result;
	ListView listView;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dic);
		// Must be non-null, because findView iterates it without a check.
		datas = (ArrayList<ChoiceItem>) getIntent().getSerializableExtra("data");
		result = (ChoiceItem) getIntent().getSerializableExtra("result");
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(getIntent().getStringExtra("title"));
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
		ArrayList<String> names = new ArrayList<String>();
		for (ChoiceItem item : datas) {
			names.add(item.itemName);
		}
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(baseContext, android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < datas.size(); i++) {
			// Items are compared by index value; a null result or no match leaves every row
			// unchecked.
			if (result != null && datas.get(i).index.equals(result.index)) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The action string is read from the launching intent at tap time, so the caller
				// chooses which receiver gets the answer.
				Intent intent = new Intent(getIntent().getStringExtra("action"));
				intent.putExtra("result", datas.get(position));
				sendBroadcast(intent);
				// The screen closes right after the broadcast, and nothing is passed to setResult.
				finish();
			}
		});
	}
}
