/*
 * Lists the doctors the user has booked before, loaded from "auth/appoint/pub/history" with the
 * user's id and sn. The rows use the shared doctor item layout, filled with this record's own
 * fields, and the action label is set to "再次预约". Tapping a row opens ConfirmActivity with the
 * record as "historyVo". onCreate and onRefresh each start a GetDataTask, and onDestroy cancels
 * the one held in task.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.PubappointHistoryVo;

import java.util.ArrayList;

/**
 * 历史预约医生：以前预约过的医生，点击后再次预约（ConfirmActivity 按 historyVo 取最近号源）
 */
public class HistoryActivity extends BaseListActivity {
	GetDataTask task;
	HistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist);
		findView();
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("历史预约医生");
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
		adapter = new HistoryAdapter();
		initListView(adapter);
	}

	@Override
	public void onRefresh() {
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}

	class HistoryAdapter extends BaseAdapter<PubappointHistoryVo> {
		HistoryAdapter() {
			super(baseContext, R.layout.pubappoint_doctor_item);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			final PubappointHistoryVo item = getItem(position);
			RoundImageView header = (RoundImageView) convertView.findViewById(R.id.header);
			header.resertStates();
			if (!StringUtil.isEmpty(item.header)) {
				// The record carries no sex code, so the default doctor picture is always
				// requested with code 0. It serves as the load fallback here and is set directly
				// when the header is empty.
				header.setImageUrl(HttpApi.getImageUrl(item.header, 2), 2, HttpApi.getDefaultDoctorHeader(0));
			} else {
				header.setImageResource(HttpApi.getDefaultDoctorHeader(0));
			}
			((TextView) convertView.findViewById(R.id.name)).setText(item.doctorname);
			((TextView) convertView.findViewById(R.id.orgname)).setText(item.deptname);
			((TextView) convertView.findViewById(R.id.time)).setText(item.orgname);
			((TextView) convertView.findViewById(R.id.action)).setText("再次预约");
			// The listener is set again on each bind, replacing the one a recycled row had for its
			// previous record.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseContext, ConfirmActivity.class);
					intent.putExtra("historyVo", item);
					startActivity(intent);
				}
			});
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<PubappointHistoryVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<PubappointHistoryVo>> doInBackground(Void... params) {
			return HttpApi.getInstance().parserArray(PubappointHistoryVo.class, "auth/appoint/pub/history",
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<PubappointHistoryVo>> result) {
			super.onPostExecute(result);
			if (result.statue == 1) {
				// A successful status with no records clears the list and shows the empty view. A
				// failed status shows the error view and leaves the old rows in place.
				if (result.list != null && result.list.size() > 0) {
					viewHelper.restore();
					adapter.set(result.list);
					adapter.notifyDataSetChanged();
				} else {
					adapter.set(null);
					adapter.notifyDataSetChanged();
					showEmptyView();
				}
			} else {
				showErrorView();
			}
			// This runs on every outcome, ending the title spinner and the pull-to-refresh started
			// for this load.
			actionBar.endTitleRefresh();
			frame.refreshComplete();
		}
	}
}
