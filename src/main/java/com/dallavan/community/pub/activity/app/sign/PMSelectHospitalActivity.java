/*
 * Shows hospitals to sign at. One request fetches up to 300 hospitals and converts them to
 * SignHosVo. The list puts the application's history first, then every fetched hospital whose name
 * is not already shown. Picking one records it in that history, then either returns it to the
 * caller with result code 100 or opens SignTakeNumberActivity, depending on extra "fromNumber".
 * The search action hands the fetched list to SignHosSearchActivity and relays its code-100 result
 * back the same way.
 */
package com.dallavan.community.pub.activity.app.sign;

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
import com.dallavan.community.pub.model.app.sign.SignHosVo;
import com.dallavan.community.pub.model.my.HosVo;

import java.util.ArrayList;

/**
 * 移动签：选择医院。最近用过的医院在前，其后为全部医院；可搜索（SignHosSearchActivity）。
 * "fromNumber" 为 true 时以 100 和 "vo" 返回，否则记入历史并打开签到取号
 */
public class PMSelectHospitalActivity extends BaseListActivity {
	boolean fromNumber;
	HosAdapter adapter;
	GetDataTask task;
	/**
	 * Holds the full fetched list without the history ordering; this is what the search screen
	 * receives.
	 */
	ArrayList<SignHosVo> hosList = new ArrayList<SignHosVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist);
		fromNumber = getIntent().getBooleanExtra("fromNumber", false);
		findView();
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("选择医院");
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
		actionBar.addAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				Intent intent = new Intent(baseContext, SignHosSearchActivity.class);
				intent.putExtra("fromNumber", fromNumber);
				intent.putExtra("list", hosList);
				startActivityForResult(intent, 100);
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_top_search;
			}
		});
		adapter = new HosAdapter();
		initListView(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a search answer with code 100 and data is passed through. This screen then closes,
		// so the answer goes straight to whoever opened it.
		if (requestCode == 100 && resultCode == 100 && data != null) {
			setResult(100, data);
			finish();
		}
	}

	void choose(SignHosVo vo) {
		// The history is updated in both modes, before the branch.
		application.addHisSignHos(vo);
		Intent intent = new Intent();
		intent.putExtra("vo", vo);
		if (fromNumber) {
			setResult(100, intent);
			finish();
		} else {
			intent.setClass(baseContext, SignTakeNumberActivity.class);
			// This screen stays open beneath SignTakeNumberActivity.
			startActivity(intent);
		}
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

	class HosAdapter extends BaseAdapter<SignHosVo> {
		public HosAdapter() {
			super(baseContext, R.layout.item_pm_selecthospital);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			final SignHosVo item = getItem(position);
			((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(item.orgname);
			// The divider is hidden under the last row only.
			ViewHolder.get(convertView, R.id.v_divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(item);
				}
			});
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HosVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<HosVo>> doInBackground(Void... params) {
			// Fetches a single page starting at 1 with length 300; no further pages are requested.
			return HttpApi.getInstance().parserArray(HosVo.class, "auth/hos/list",
					new BsoftNameValuePair("start", "1"),
					new BsoftNameValuePair("length", "300"),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<HosVo>> result) {
			super.onPostExecute(result);
			if (result.statue == 1) {
				// Rebuilt on each successful load, mapping id, title and coordinates into
				// SignHosVo.
				hosList = new ArrayList<SignHosVo>();
				if (result.list != null) {
					for (HosVo h : result.list) {
						SignHosVo vo = new SignHosVo();
						vo.orgid = h.id;
						vo.orgname = h.title;
						vo.latitude = h.latitude;
						vo.longitude = h.longitude;
						hosList.add(vo);
					}
				}
				// Hospitals used before come first, then the others.
				ArrayList<SignHosVo> rows = new ArrayList<SignHosVo>();
				if (application.getHisSignHos() != null) {
					rows.addAll(application.getHisSignHos());
				}
				for (SignHosVo vo : hosList) {
					boolean used = false;
					for (SignHosVo his : rows) {
						// Duplicates are judged by orgname only. Because rows also holds hospitals
						// already added by this loop, a name the server repeats appears once:
						// history [A] and server [A, B, B] give rows [A, B].
						used |= vo.orgname.equals(his.orgname);
					}
					if (!used) {
						rows.add(vo);
					}
				}
				adapter.set(rows);
				adapter.notifyDataSetChanged();
				// An empty rows list has just emptied the adapter, so the empty overlay can
				// appear.
				if (rows.size() > 0) {
					viewHelper.restore();
				} else {
					showEmptyView();
				}
			} else {
				showErrorView();
			}
			// Both outcomes end the title spinner and the pull-to-refresh animation.
			actionBar.endTitleRefresh();
			frame.refreshComplete();
		}
	}
}
