/*
 * Lets the user choose a hospital for an appointment from a pull-to-refresh list. Region and level
 * come from the launching intent and are sent with the user's location when one is known.
 * Hospitals picked before are listed in a header above the results. Choosing from either the
 * header or the list puts the hospital under "data" on this activity's own intent and finishes
 * with RESULT_OK. The task field is shared by the first load, pull-to-refresh and the error retry,
 * and onDestroy cancels it.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.HosVo;

import java.util.ArrayList;

public class ChangeOrgActivity extends BaseActivity {
	ProgressBar emptyProgress;
	PullToRefreshListView mPullRefreshListView;
	ListView listView;
	LayoutInflater mLayoutInflater;
	GetDataTask task;
	String regionid;
	String level;
	/**
	 * Stays null when there is no history, in which case findView adds no header.
	 */
	View headerView;
	boolean firstLoad = true;
	/**
	 * The adapter reads this list directly; each successful load replaces it with a new list
	 * rather than adding to it.
	 */
	ArrayList<HosVo> datas = new ArrayList<HosVo>();

	ItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_refreshlist);
		regionid = getIntent().getStringExtra("regionid");
		level = getIntent().getStringExtra("level");
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Must run before findView, which adds the header only if this has already built it.
		createHisView();
		findView();

		task = new GetDataTask(false);
		task.execute();
	}

	void createHisView() {
		final ArrayList<HosVo> hisorgs = application.getHisAppointHos();
		// A null or empty history builds no header at all.
		if (hisorgs != null && hisorgs.size() > 0) {
			headerView = mLayoutInflater.inflate(R.layout.pubappoint_changorg_header, null);
			LinearLayout hisHosLay = (LinearLayout) headerView.findViewById(R.id.hisHosLay);
			for (final HosVo vo : hisorgs) {
				View convertView = mLayoutInflater.inflate(R.layout.pubappoint_changeorg_header_item, null);
				((TextView) convertView.findViewById(R.id.title)).setText(vo.title);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes the choice onto the intent this activity was started with and
						// returns that same intent to the caller.
						getIntent().putExtra("data", vo);
						setResult(RESULT_OK, getIntent());
						finish();
					}
				});
				hisHosLay.addView(convertView);
			}
		}
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("选择机构");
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
		emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling down from the top triggers a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Labels the pull header with the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Hides the centre progress bar, since the pull header already shows its own
				// indicator.
				emptyProgress.setVisibility(View.GONE);
				task = new GetDataTask(true);
				task.execute();
			}
		});
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new ItemAdapter();
		// The header is added before setAdapter, so the list wraps the adapter with the header row
		// in place.
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		listView.setAdapter(adapter);

		// EmptyLayout overlays listView for the empty and error states, and its error button runs
		// mErrorClickListener to reload.
		mEmptyLayout = new EmptyLayout(baseContext, listView);
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
	}

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			task = new GetDataTask(false);
			task.execute();
		}
	};

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HosVo>>> {
		public boolean refresh = false;

		public GetDataTask(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<HosVo>> doInBackground(Void... params) {
			// Location fields are sent as empty strings when no location is known; start 0 and
			// length 100 request a single page of at most 100 hospitals.
			return HttpApi.getInstance().parserArray(HosVo.class, "auth/appoint/pub/hospitals",
					new BsoftNameValuePair("regionid", regionid),
					new BsoftNameValuePair("level", level),
					new BsoftNameValuePair("longitude", application.getLocation() == null ? "" : application.getLocation().getLongitude() + ""),
					new BsoftNameValuePair("latitude", application.getLocation() == null ? "" : application.getLocation().getLatitude() + ""),
					new BsoftNameValuePair("start", "0"),
					new BsoftNameValuePair("length", "100"),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn)
			);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<HosVo>> result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						// Swaps in the returned list and redraws.
						datas = result.list;
						adapter.notifyDataSetChanged();
					} else {
						// Resets to an empty list so that getCount stays valid, and drops the rows
						// an earlier load showed.
						datas = new ArrayList<HosVo>();
						adapter.notifyDataSetChanged();
						showEmptyView();
					}
				} else {
					// A status other than 1 and a null result both show the same error view.
					showErrorView();
				}
			} else {
				showErrorView();
			}

			// Runs after every outcome, so the progress bar, the pull header and the title spinner
			// all stop even on error.
			emptyProgress.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			actionBar.endTitleRefresh();
		}
	}

	class ItemAdapter extends BaseAdapter {

		public ItemAdapter() {

		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public HosVo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Inflates a row and caches its three text views only when there is no recycled view
			// to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.pubappoint_changeorg_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HosVo item = datas.get(position);
			holder.title.setText(item.title);

			if (!StringUtil.isEmpty(item.distance)) {
				// Divides the distance by 1000 and shows it with two decimals and "km", so "1534"
				// becomes "1.53km"; a non-numeric value throws NumberFormatException, and the
				// decimal separator follows the default locale.
				holder.distance.setText(String.format("%.2f", Double.valueOf(item.distance) / 1000) + "km");
			} else {
				holder.distance.setText("");
			}
			holder.address.setText(item.address);

			// The listener is set again on every bind, so a recycled row returns the item now
			// shown in it.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getIntent().putExtra("data", item);
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public TextView title;
			public TextView distance;
			public TextView address;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any load still running when the screen is destroyed.
		AsyncTaskUtil.cancelTask(task);
	}
}
