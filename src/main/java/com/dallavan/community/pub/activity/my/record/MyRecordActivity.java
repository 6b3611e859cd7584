/*
 * Lists the user's records from two requests, visits first and exams after, and opens a detail
 * screen for a tapped row. onRefresh replaces any running GetDataTask, which loads both types in
 * the background and joins them. Its onPostExecute then sets the adapter list and visitCount
 * together, and visitCount decides both the row label and which detail screen opens. The
 * home.record broadcast, sent after a record is added, triggers the same reload.
 */
package com.dallavan.community.pub.activity.my.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.app.diagnosis.DiagnosisDetailActivity;
import com.dallavan.community.pub.activity.app.physical.PhysicalDetailActivity;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.diagnosis.DiagnosisRecord;

import java.util.ArrayList;

/**
 * The user's visit records (type 1) followed by the physical-exam records (type 2). A visit opens
 * its diagnosis detail, an exam its summary.
 */
public class MyRecordActivity extends BaseListActivity {

	RecordAdapter adapter;
	GetDataTask getDataTask;
	/**
	 * Number of leading visit rows; positions below it are visits, and the rest are exams.
	 */
	int visitCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_nodriver);
		findView();
		// Listens for new records so the list reloads after an add.
		AppApplication.registerAppReceiver(this, broadcastReceiver, new IntentFilter("com.dallavan.community.pub.home.record"));
		onRefresh();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("健康档案");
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
		actionBar.addAction(new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.btn_add;
			}

			@Override
			public void performAction(View view) {
				startActivity(new Intent(baseContext, MyRecordAddActivity.class));
			}
		});
		adapter = new RecordAdapter();
		initListView(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 3 visits and 2 exams, positions 0 to 2 open the diagnosis detail and
				// positions 3 to 4 the exam detail, each receiving the tapped record.
				Intent intent = new Intent(baseContext, position < visitCount ? DiagnosisDetailActivity.class : PhysicalDetailActivity.class);
				intent.putExtra("record", adapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	class RecordAdapter extends BaseAdapter<DiagnosisRecord> {
		RecordAdapter() {
			super(baseContext, R.layout.my_record_item);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			// The row label uses the same visitCount split as the click handler.
			DiagnosisRecord item = getItem(position);
			((TextView) ViewHolder.get(convertView, R.id.type)).setText(position < visitCount ? "就诊" : "体检");
			((TextView) ViewHolder.get(convertView, R.id.hosname)).setText(item.hosname);
			((TextView) ViewHolder.get(convertView, R.id.date)).setText(item.date);
			((TextView) ViewHolder.get(convertView, R.id.diagnosis)).setText(item.deptname + "  " + item.diagnosis);
		}
	}

	/**
	 * Fetches up to 100 records of one type starting at 1; type "1" is visits and "2" is exams.
	 */
	ResultModel<ArrayList<DiagnosisRecord>> load(String type) {
		return HttpApi.getInstance().parserArray(DiagnosisRecord.class, "auth/record/list",
				new BsoftNameValuePair("type", type),
				new BsoftNameValuePair("start", "1"),
				new BsoftNameValuePair("length", "100"),
				new BsoftNameValuePair("id", loginUser.id),
				new BsoftNameValuePair("sn", loginUser.sn));
	}

	/** Loads visits, then exams; the result holds both lists, visits first. */
	class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DiagnosisRecord>>> {
		/**
		 * The visit count of this load, held here until onPostExecute copies it on the main
		 * thread.
		 */
		int visits;

		@Override
		protected void onPreExecute() {
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<DiagnosisRecord>> doInBackground(Void... params) {
			ResultModel<ArrayList<DiagnosisRecord>> first = load("1");
			// A failed visit request is returned as is, and the exam request is skipped.
			if (first.statue != 1) {
				return first;
			}
			ResultModel<ArrayList<DiagnosisRecord>> exams = load("2");
			if (exams.statue == 1) {
				// Exams are appended to the visit list; a missing visit list becomes an empty one,
				// so visits counts only rows loaded as visits.
				ArrayList<DiagnosisRecord> all = first.list != null ? first.list : new ArrayList<DiagnosisRecord>();
				visits = all.size();
				if (exams.list != null) {
					all.addAll(exams.list);
				}
				exams.list = all;
			}
			// If the exam request fails, its failure is returned and the visits are dropped, so
			// the screen shows an error rather than half the data.
			return exams;
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DiagnosisRecord>> result) {
			if (result.statue == 1) {
				// visitCount changes in the same step as the list, so labels and clicks never use
				// a count from another load.
				visitCount = visits;
				adapter.set(result.list);
				adapter.notifyDataSetChanged();
				// On success the list is never null, because doInBackground put the joined list
				// in.
				if (result.list.size() > 0) {
					viewHelper.restore();
				} else {
					showEmptyView();
				}
			} else {
				showErrorView();
			}
			// The pull-to-refresh frame is ended in every case.
			frame.refreshComplete();
		}
	}

	@Override
	public void onRefresh() {
		AsyncTaskUtil.cancelTask(getDataTask);
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
		// Unregisters the receiver added in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
