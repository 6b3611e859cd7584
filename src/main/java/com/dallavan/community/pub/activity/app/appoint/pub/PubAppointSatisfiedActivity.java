/*
 * Lists the visits the user can evaluate, loaded from "auth/evaluation/list". Each row shows the
 * doctor with their title, the hospital and department, and the visit time formatted with
 * DateUtil.format3. Tapping a row opens PubAppointSatisfiedSubmitActivity for that visit with
 * request code 100. An answer of RESULT_OK to that request reloads the list from the server.
 * onDestroy cancels the task held last.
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
import com.dallavan.community.pub.model.app.SatisfiedVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;

/**
 * 就医评价：待评价的就诊，点击进入评价；评价成功后列表重新加载
 */
public class PubAppointSatisfiedActivity extends BaseListActivity {
	GetDataTask task;
	SatisfiedAdapter adapter;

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
		actionBar.setTitle("就医评价");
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
		adapter = new SatisfiedAdapter();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must pass. Leaving the submit screen without RESULT_OK keeps the current
		// list, and no request code other than 100 triggers a reload.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}

	class SatisfiedAdapter extends BaseAdapter<SatisfiedVo> {
		SatisfiedAdapter() {
			super(baseContext, R.layout.pubappoint_doctor_item);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			final SatisfiedVo item = getItem(position);
			RoundImageView header = (RoundImageView) convertView.findViewById(R.id.header);
			header.resertStates();
			if (!StringUtil.isEmpty(item.header)) {
				// Unlike the history screen, the default picture here follows the record's
				// sexcode, both as the load fallback and when there is no header.
				header.setImageUrl(HttpApi.getImageUrl(item.header, 2), 2, HttpApi.getDefaultDoctorHeader(item.sexcode));
			} else {
				header.setImageResource(HttpApi.getDefaultDoctorHeader(item.sexcode));
			}
			((TextView) convertView.findViewById(R.id.name)).setText(item.doctorname + "(" + item.professionaltitle + ")");
			((TextView) convertView.findViewById(R.id.orgname)).setText(item.orgname + "   " + item.deptname);
			((TextView) convertView.findViewById(R.id.time)).setText("就诊时间：" + DateUtil.getDateTime(DateUtil.format3, item.workdate));
			((TextView) convertView.findViewById(R.id.action)).setText("去评价");
			// The listener is set again on each bind, so a recycled row opens its current record.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseContext, PubAppointSatisfiedSubmitActivity.class);
					intent.putExtra("vo", item);
					startActivityForResult(intent, 100);
				}
			});
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<SatisfiedVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<SatisfiedVo>> doInBackground(Void... params) {
			// Asks for one fixed page, start "1" and length "100", together with the user's id and
			// sn. This screen never requests a later page.
			return HttpApi.getInstance().parserArray(SatisfiedVo.class, "auth/evaluation/list",
					new BsoftNameValuePair("start", "1"),
					new BsoftNameValuePair("length", "100"),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<SatisfiedVo>> result) {
			super.onPostExecute(result);
			if (result.statue == 1) {
				// A successful status with no records clears the list and shows the empty view. A
				// failed status shows the error view instead.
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
			actionBar.endTitleRefresh();
			frame.refreshComplete();
		}
	}
}
