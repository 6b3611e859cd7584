/*
 * Lets the user pick a district under the city given by extra "id". A background request fetches
 * the list, a synthetic first row is put in front, and the rows are shown as a single-choice list
 * with the current choice checked. The tapped CityCode is broadcast and the screen closes, so the
 * caller gets the answer through a receiver rather than onActivityResult. The task field holds the
 * latest request so that onDestroy can cancel it.
 */
package com.dallavan.community.pub.activity.app.seek;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.CityCode;

import java.util.ArrayList;

/**
 * 选择区域：城市 "id" 下的区县（首项 "全部"，ID 为 "0"），"result" 为当前所选；
 * 选中后广播 com.dallavan.community.pub.app.seek.region（"region"）
 */
public class RegionActivity extends BaseActivity {
	String cityId;
	CityCode result;
	ListView listView;
	/**
	 * Runs parallel to the adapter rows: a tap at position n sends datas.get(n), so both must be
	 * built from the same list in the same order.
	 */
	ArrayList<CityCode> datas = new ArrayList<CityCode>();
	GetDataTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dic);
		cityId = getIntent().getStringExtra("id");
		result = (CityCode) getIntent().getSerializableExtra("result");
		findView();
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("选择区域");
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
		listView = (ListView) findViewById(R.id.listView);
		viewHelper = new LoadViewHelper(listView);
		// A tap on the loading or error overlay starts a fresh request as a retry.
		viewHelper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task = new GetDataTask();
				task.execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent("com.dallavan.community.pub.app.seek.region");
				intent.putExtra("region", datas.get(position));
				sendBroadcast(intent);
				finish();
			}
		});
	}

	void setView() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < datas.size(); i++) {
			names.add(datas.get(i).Title);
		}
		listView.setAdapter(new ArrayAdapter<String>(baseContext, android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < datas.size(); i++) {
			// Rows are matched by ID, not by object identity. With result.ID "0" the synthetic
			// first row is checked, and a null result leaves every row unchecked.
			if (result != null && datas.get(i).ID.equals(result.ID)) {
				listView.setItemChecked(i, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<CityCode>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<CityCode>> doInBackground(Void... params) {
			// Asks for the children of cityId (sent as "pid"), authenticated with the logged-in
			// user's id and sn.
			return HttpApi.getInstance().parserArray(CityCode.class, "auth/region/list",
					new BsoftNameValuePair("pid", cityId),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<CityCode>> res) {
			super.onPostExecute(res);
			if (res.statue == 1) {
				viewHelper.restore();
				CityCode all = new CityCode();
				all.ID = "0";
				all.Title = "全部";
				// A new list replaces the old one, so a retry never duplicates rows. The synthetic
				// row with ID "0" always comes first and is followed by the server rows, or stands
				// alone when the server list is null.
				datas = new ArrayList<CityCode>();
				datas.add(all);
				if (res.list != null) {
					datas.addAll(res.list);
				}
				setView();
			} else {
				showErrorView();
			}
		}
	}
}
