/*
 * Shows the hospitals of one city as a list, lets the user narrow that list by region and hospital
 * level, and searches hospitals by keyword in an overlay search box. GetDataTask loads from the
 * "auth/hos/list" endpoint and keeps the full response in datas. FilterTask then builds the
 * visible list from datas using regionResult and hosLevelResult, so changing a filter makes no
 * network call. Choices come back as broadcasts handled by broadcastReceiver: a new city clears
 * both filters and reloads, while a region or level change only refilters. Keyword searches run
 * SearchTask and fill searchAdapter, whose rows open the hospital screen.
 */
package com.dallavan.community.pub.activity.app.seek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.SeekAdapter;
import com.dallavan.community.pub.activity.app.hosptial.HosptialHomeTabActivity;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.activity.common.DicActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.my.CityCode;
import com.dallavan.community.pub.model.my.HosVo;

import java.util.ArrayList;

/**
 * 便捷寻医
 */
public class SeekActivity extends BaseListActivity{
	SeekAdapter adapter;

	/**
	 * Each load, search or filter creates a fresh task, because an AsyncTask instance can be
	 * executed only once; these fields just hold the latest one.
	 */
	GetDataTask task;
	SearchTask searchTask;
	FilterTask filterTask;

	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	TextView text1;
	TextView text2;
	TextView text3;

	PopupWindow popupWindow;

	/**
	 * Current city; its index is sent as the "region" request parameter and as the "id" extra for
	 * the region picker.
	 */
	ChoiceItem cityResult;
	ArrayList<CityCode> cityDatas = new ArrayList<>();
	/**
	 * A null regionResult or hosLevelResult means no filter on that field, so isRegion or
	 * isHosLevel accepts every hospital.
	 */
	CityCode regionResult;
	ChoiceItem hosLevelResult;

	boolean firstLoad = true;

	/**
	 * Full unfiltered list from the last successful load, which FilterTask reads. It is set to
	 * null when the server returns an empty list, and left unchanged when a load fails.
	 */
	ArrayList<HosVo> datas = new ArrayList<>();

	SearchBox searchBox;
	SearchAdapter searchAdapter;
	LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seek);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The city may come from the launching intent; without a "vo" extra a default city is
		// used.
		cityResult = (ChoiceItem) getIntent().getSerializableExtra("vo");
		if (cityResult == null)
			cityResult = new ChoiceItem("650699", "成都市");

		searchBox = (SearchBox) findViewById(R.id.searchbox);
		searchBox.enableVoiceRecognition(this);

		searchAdapter = new SearchAdapter();
		searchBox.setSearchAdapter(searchAdapter);

		findView();

		text1.setText(cityResult.itemName);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallavan.community.pub.app.seek.city");
		filter.addAction("com.dallavan.community.pub.app.seek.level");
		filter.addAction("com.dallavan.community.pub.app.seek.region");
		// All three seek actions must be registered before the pickers can report back.
		AppApplication.registerAppReceiver(this, broadcastReceiver, filter);
		// The first load is not a refresh, so no filter pass follows it; both filters are still
		// null at this point.
		task = new GetDataTask(false);
		task.execute();
	}

	public void openSearch() {
		// The listeners are set again each time the search action is tapped; each call replaces
		// the previous ones.
		searchBox.revealFromMenuItem(R.id.actionbar, this);
		searchBox.setMenuListener(new SearchBox.MenuListener() {
			@Override
			public void onMenuClick() {
				Toast.makeText(baseContext, "Menu click", Toast.LENGTH_LONG).show();
			}
		});
		searchBox.setSearchListener(new SearchBox.SearchListener() {
			@Override
			public void onSearchOpened() {

			}

			@Override
			public void onSearchClosed() {
				closeSearch();
			}

			@Override
			public void onSearchTermChanged() {

			}

			@Override
			public void onSearch(String searchTerm) {
				searchTask = new SearchTask();
				// Sends the box's current text as the keyword.
				searchTask.execute(searchBox.getSearchText());
			}

			@Override
			public void onSearchCleared() {

			}
		});
	}

	protected void closeSearch() {
		// Results are cleared before hiding, so a reopened search box starts empty.
		searchAdapter.clear();
		searchBox.hideCircularly(this);
	}

	class SearchAdapter extends com.app.tanklib.searchbox.SearchAdapter {
		public ArrayList<HosVo> resultDatas = new ArrayList<>();

		public SearchAdapter() {

		}

		public void addDatas(ArrayList<HosVo> datas) {
			// A null argument clears the previous results. A non-null list is copied, so later
			// changes to the caller's list do not alter the rows.
			if (datas != null)
				this.resultDatas = new ArrayList<>(datas);
			else
				this.resultDatas = new ArrayList<>();
			notifyDataSetChanged();
		}

		public void clear() {
			this.resultDatas.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return resultDatas.size();
		}

		@Override
		public HosVo getItem(int position) {
			return resultDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentViewGroup) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.seek_list_searchitem, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.orgname = (TextView) convertView.findViewById(R.id.orgname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HosVo vo = getItem(position);
			SpannableString sp = new SpannableString(vo.title);
			// highlight the search text inside the title, if it occurs there
			String searchText = searchBox.getSearchText();
			// The first match of the search text in the title is coloured. For example, with title
			// "市第一医院" and text "第一", start is 1 and the span covers positions 1 to 3.
			int start = vo.title.indexOf(searchText);
			if (start >= 0)
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#2771AD")),
						start,
						start + searchText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.title.setText(sp);
			holder.orgname.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseContext, HosptialHomeTabActivity.class);
					intent.putExtra("vo", vo);
					startActivity(intent);
					hideInput();
					// The search overlay is closed only if still open, so toggleSearch never
					// reopens it.
					if (searchBox.searchOpen())
						searchBox.toggleSearch();
				}
			});
			return convertView;
		}

		@Override
		public void filter(String query) {

		}

		public class ViewHolder {
			public TextView title;
			public TextView orgname;
		}
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("便捷寻医");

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
				openSearch();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_top_search;
			}
		});

		adapter = new SeekAdapter(this);
		initListView(adapter);

		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);

		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, RegionActivity.class);
				// The region picker is given the current city's index, so it can show the regions
				// of that city.
				intent.putExtra("id", cityResult.index);
				// A "全部" region with ID "0" is passed as the current choice when none has been
				// made yet; it stays out of the filter until the picker returns it. The receiver
				// maps a returned "0" back to null.
				CityCode result = regionResult;
				if (result == null) {
					result = new CityCode();
					result.ID = "0";
					result.Title = "全部";
				}
				intent.putExtra("result", result);
				startActivity(intent);
			}
		});

		layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, DicActivity.class);
				// The level list comes from ModelCache, and the picker is told which broadcast
				// action to send its choice back on.
				intent.putExtra("data", ModelCache.getInstance().getHosLevelList());
				ChoiceItem result = hosLevelResult;
				if (result == null)
					result = new ChoiceItem("0", "全部");
				intent.putExtra("result", result);
				intent.putExtra("title", "医院等级");
				intent.putExtra("action", "com.dallavan.community.pub.app.seek.level");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh reloads from the server, and GetDataTask then reapplies the current filters.
		task = new GetDataTask(true);
		task.execute();
	}

	private class FilterTask extends AsyncTask<Void, Void, ArrayList<HosVo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HosVo> doInBackground(Void... params) {
			ArrayList<HosVo> list = new ArrayList<HosVo>();
			if (datas != null && datas.size() > 0) {
				for (HosVo vo : datas) {
					if (isRegion(vo) && isHosLevel(vo)) {
						list.add(vo);
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HosVo> result) {
			super.onPostExecute(result);
			// Any non-empty result replaces the adapter contents; an empty one clears the adapter
			// and shows the empty view.
			if (result != null && result.size() > 0) {
				viewHelper.restore();
				adapter.addData(result);
			} else {
				adapter.addData(null);
				showEmptyView();
			}
		}
	}

	private class SearchTask extends AsyncTask<String, Void, ResultModel<ArrayList<HosVo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchBox.showLoading(true);
		}

		@Override
		protected ResultModel<ArrayList<HosVo>> doInBackground(String... params) {
			// Same request as GetDataTask plus the keyword. Without a known location, longitude
			// and latitude are sent as empty strings. At most 300 rows are asked for, starting at
			// 0.
			return HttpApi.getInstance().parserArray(HosVo.class, "auth/hos/list",
					new BsoftNameValuePair("region", cityResult.index),
					new BsoftNameValuePair("iscity", "1"),
					new BsoftNameValuePair("keyword", params[0]),
					new BsoftNameValuePair("longitude", application.getLocation() == null ? "" : application
							.getLocation().getLongitude() + ""),
					new BsoftNameValuePair("latitude", application.getLocation() == null ? "" : application
							.getLocation().getLatitude() + ""),
					new BsoftNameValuePair("start", 0 + ""),
					new BsoftNameValuePair("length", 300 + ""),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<HosVo>> result) {
			super.onPostExecute(result);
			// When the request fails or statue is not 1, the previous search results stay. The
			// loading indicator is hidden in every case.
			if (result != null && result.statue == 1) {
				if (result.list != null && result.list.size() > 0) {
					searchAdapter.addDatas(result.list);
				} else {
					searchAdapter.addDatas(null);
					Toast.makeText(baseContext,
							"搜索结果为空",
							Toast.LENGTH_SHORT).show();
				}
			}
			searchBox.showLoading(false);
		}
	}

	private class SearchTask2 extends AsyncTask<String, Void, ArrayList<HosVo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchBox.showLoading(true);
		}

		@Override
		protected ArrayList<HosVo> doInBackground(String... params) {
			ArrayList<HosVo> list = new ArrayList<HosVo>();
			if (datas != null && datas.size() > 0) {
				for (HosVo vo : datas) {
					// Plain substring match on the title against the locally loaded list.
					if (-1 != vo.title.indexOf(params[0])) {
						list.add(vo);
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HosVo> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				searchAdapter.addDatas(result);
			} else {
				searchAdapter.addDatas(null);
				Toast.makeText(baseContext,
						"搜索结果为空",
						Toast.LENGTH_SHORT).show();
			}
			searchBox.showLoading(false);
		}
	}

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
			return HttpApi.getInstance().parserArray(HosVo.class, "auth/hos/list",
					new BsoftNameValuePair("region", cityResult.index),
					new BsoftNameValuePair("iscity", "1"),
					new BsoftNameValuePair("longitude", application.getLocation() == null ? "" : application
							.getLocation().getLongitude() + ""),
					new BsoftNameValuePair("latitude", application.getLocation() == null ? "" : application
							.getLocation().getLatitude() + ""),
					new BsoftNameValuePair("start", 0 + ""),
					new BsoftNameValuePair("length", 300 + ""),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<HosVo>> result) {
			super.onPostExecute(result);
			// A failed request leaves datas as it was and shows the error view.
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						// The full list is first shown unfiltered; on refresh FilterTask then
						// replaces it with the filtered list.
						datas = result.list;
						viewHelper.restore();
						adapter.addData(result.list);
					} else {
						datas = null;
						adapter.addData(null);
						showEmptyView();
					}
				} else
					showErrorView();
			} else
				showErrorView();
			// Only refreshes refilter. City changes and the first load start with no filters, so
			// the full list is already correct.
			if (refresh) {
				if (datas != null && datas.size() > 0) {
					filterTask = new FilterTask();
					filterTask.execute();
				}
			}
			// The pull-to-refresh and title indicators are ended in every outcome, including
			// errors.
			frame.refreshComplete();
			actionBar.endTitleRefresh();
		}
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	public boolean isRegion(HosVo vo) {
		if (regionResult == null)
			return true;
		// Exact string match on IDs. For example, regionResult.ID "3" matches a hospital whose
		// region is "3"; a hospital with a null region never matches once a region is chosen.
		if (regionResult.ID.equals(vo.region))
			return true;
		return false;
	}

	public boolean isHosLevel(HosVo vo) {
		if (hosLevelResult == null)
			return true;
		// Matches the chosen level's index against the hospital's rank field, in the same way as
		// isRegion.
		if (hosLevelResult.index.equals(vo.rank))
			return true;
		return false;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dallavan.community.pub.app.seek.city".equals(intent.getAction())) {
				Object city = intent.getSerializableExtra("result");
				// Broadcasts whose extra has the wrong type are ignored, so the screen state is
				// left as it was.
				if (!(city instanceof ChoiceItem))
					return;
				cityResult = (ChoiceItem) city;
				text1.setText(cityResult.itemName);
				// Region and level belong to the old city, so both are cleared and their labels
				// reset before reloading.
				regionResult = null;
				text2.setText("区域");
				hosLevelResult = null;
				text3.setText("等级");
				task = new GetDataTask(false);
				task.execute();
			} else if ("com.dallavan.community.pub.app.seek.level".equals(intent.getAction())) {
				Object level = intent.getSerializableExtra("result");
				if (!(level instanceof ChoiceItem))
					return;
				hosLevelResult = (ChoiceItem) level;
				// Index "0" is the "全部" entry; it clears the level filter rather than filtering on
				// "0".
				if ("0".equals(hosLevelResult.index)) {
					text3.setText("等级");
					hosLevelResult = null;
				} else {
					text3.setText(hosLevelResult.itemName);
				}
				filterTask = new FilterTask();
				filterTask.execute();
			} else if ("com.dallavan.community.pub.app.seek.region".equals(intent.getAction())) {
				// The region choice is read from the "region" extra, unlike the level and city
				// choices, which are read from "result".
				Object region = intent.getSerializableExtra("region");
				if (!(region instanceof CityCode))
					return;
				regionResult = (CityCode) region;
				if ("0".equals(regionResult.ID)) {
					text2.setText("区域");
					regionResult = null;
				} else {
					text2.setText(regionResult.Title);
				}
				filterTask = new FilterTask();
				filterTask.execute();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			// Setting the field to null keeps a second onDestroy call from unregistering the
			// receiver twice.
			broadcastReceiver = null;
		}
	}

	void hideInput() {
		searchBox.hideInput();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open search box and consumes the key; only when the search box is
		// closed does it reach the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& searchBox.searchOpen()) {
			searchBox.toggleSearch();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
