/*
 * Shows the logged-in user's fee records at one hospital. The records come from
 * "auth/signticket/signTicketRecordList", sent with the hospital's orgid and the user's sn, and
 * each one becomes a RecordAdapter row. onCreate reads the hospital, builds the action bar and the
 * list, then starts the first load through onRefresh. The "切换" action opens
 * FeeQuerySearchActivity; an answer of result code 100 with data switches the hospital, empties
 * the list and reloads it. Every load cancels the previous task first, and onDestroy cancels the
 * last one.
 */
package com.dallavan.community.pub.activity.app.FeeQuery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.onedaylist.HosVo;
import com.dallavan.community.pub.model.app.signmark.SignOrderListVo;

import java.util.ArrayList;

/**
 * The user's fee records (registration and consultation fees of each visit) at the hospital of
 * extra "vo"; "切换" picks another hospital through FeeQuerySearchActivity.
 */
public class FeeQueryRecordActivity extends BaseListActivity {

	HosVo hosVo;
	RecordAdapter adapter;
	GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_nodriver);
		// The "vo" extra is required: findView reads hosVo.orgname at once, and each load sends
		// hosVo.orgid.
		hosVo = (HosVo) getIntent().getSerializableExtra("vo");
		findView();
		onRefresh();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(hosVo.orgname);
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
		actionBar.setRefreshTextView("切换", new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				Intent intent = new Intent(baseContext, FeeQuerySearchActivity.class);
				intent.putExtra("fromRecord", true);
				// Request code 1 is passed here, but onActivityResult checks only the result code
				// and the data.
				startActivityForResult(intent, 1);
			}
		});
		adapter = new RecordAdapter();
		initListView(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 with a non-null intent counts. Any other answer, such as backing
		// out of the search screen, keeps the current hospital and its rows.
		if (resultCode == 100 && data != null) {
			hosVo = (HosVo) data.getSerializableExtra("vo");
			actionBar.setTitle(hosVo.orgname);
			// The old hospital's rows are dropped before the reload, so they are not listed under
			// the new title while the request runs.
			adapter.set(null);
			adapter.notifyDataSetChanged();
			onRefresh();
		}
	}

	class RecordAdapter extends BaseAdapter<SignOrderListVo> {
		RecordAdapter() {
			super(baseContext, R.layout.fee_query_record_item);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			// Builds the fee line from the two amounts, for example regFee 10 and diagoniseFee 5
			// give "挂号费：10元    诊疗费：5元".
			SignOrderListVo item = getItem(position);
			((TextView) ViewHolder.get(convertView, R.id.doctor)).setText(item.deptName + "  " + item.doctorName);
			((TextView) ViewHolder.get(convertView, R.id.date)).setText(item.regDate);
			((TextView) ViewHolder.get(convertView, R.id.fee)).setText("挂号费：" + item.regFee + "元    诊疗费：" + item.diagoniseFee + "元");
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<SignOrderListVo>>> {
		@Override
		protected void onPreExecute() {
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<SignOrderListVo>> doInBackground(Void... params) {
			return HttpApi.getInstance().parserArray(SignOrderListVo.class, "auth/signticket/signTicketRecordList",
					new BsoftNameValuePair("orgid", hosVo.orgid),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<SignOrderListVo>> result) {
			// Status 1 is success. The adapter count then chooses between restoring the list and
			// the empty view. frame.refreshComplete runs on every outcome to end the
			// pull-to-refresh.
			if (result.statue == 1) {
				adapter.set(result.list);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					viewHelper.restore();
				} else {
					showEmptyView();
				}
			} else {
				showErrorView();
			}
			frame.refreshComplete();
		}
	}

	@Override
	public void onRefresh() {
		// A cancelled AsyncTask does not reach onPostExecute, so a slower load for the previous
		// hospital cannot overwrite the new results.
		AsyncTaskUtil.cancelTask(getDataTask);
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
	}
}
