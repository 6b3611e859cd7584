/*
 * Lets the user pick a hospital department in two panes: a left list of department groups and a
 * right list of the departments in the selected group. onCreate reads the intent extras, registers
 * a confirm broadcast, builds the views and a row of recent departments, then starts GetDataTask.
 * GetDataTask fetches the groups and hands them to showView. Choosing a department from the right
 * list, the recent row or a search result opens ChooseDoctorActivity with that department and
 * hospitalid. Search only scans groups already loaded into dataList, so it finds nothing before
 * the load succeeds.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DeptModelVo;
import com.dallavan.community.pub.model.app.PubDeptVo;

import java.util.ArrayList;

public class PubAppointDeptActivity extends BaseActivity {
	ListView listViewMenu, listViewList;
	ItemAdapter itemAdapter;
	MenuAdapter menuAdapter;
	DeptModelVo vo;
	SearchBox searchBox;
	GetDataTask getDataTask;
	SearchTask searchTask;
	SearchAdapter searchAdapter;
	LayoutInflater mLayoutInflater;
	LinearLayout hisLay, hisDeptLay;
	/**
	 * oid keys both the recent-department lookup and the department request; hospitalid is only
	 * forwarded to ChooseDoctorActivity.
	 */
	String oid, title, hospitalid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pubappoint_changdept);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		oid = getIntent().getStringExtra("oid");
		title = getIntent().getStringExtra("title");
		vo = (DeptModelVo) getIntent().getSerializableExtra("vo");
		hospitalid = getIntent().getStringExtra("hospitalid");

		// 注册预约确认广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dallavan.community.pub.pubappoint.confirm");
		// Registered before any view work so a confirm sent while this page is open closes it;
		// onDestroy unregisters it.
		AppApplication.registerAppReceiver(this, broadcastReceiver, filter);

		findView();
		createHisView();

		// Kept in a field so onDestroy can cancel it if the page closes mid-load.
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		// StringUtil.getTextLimit is called with a limit of 12 on the title.
		actionBar.setTitle(StringUtil.getTextLimit(title, 12));
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				back();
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
		listViewMenu = (ListView) findViewById(R.id.listViewMenu);
		listViewList = (ListView) findViewById(R.id.listViewList);
		hisLay = (LinearLayout) findViewById(R.id.hisLay);
		hisDeptLay = (LinearLayout) findViewById(R.id.hisDeptLay);

		searchBox = (SearchBox) findViewById(R.id.searchbox);
		searchBox.enableVoiceRecognition(this);
		// One SearchAdapter lives for the whole activity; each SearchTask replaces its contents
		// rather than creating a new adapter.
		searchAdapter = new SearchAdapter();
		searchBox.setSearchAdapter(searchAdapter);
	}

	/**
	 * The search listeners are attached each time search opens; closing search goes through
	 * closeSearch.
	 */
	public void openSearch() {
		searchBox.revealFromMenuItem(R.id.actionbar, this);
		searchBox.setMenuListener(new SearchBox.MenuListener() {
			@Override
			public void onMenuClick() {
				// Hamburger has been clicked
				Toast.makeText(baseContext, "Menu click", Toast.LENGTH_LONG)
						.show();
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
				// A fresh task per search, since an AsyncTask instance can be executed only once;
				// the box's current text is searched, not the callback argument.
				searchTask = new SearchTask();
				searchTask.execute(searchBox.getSearchText());
			}

			@Override
			public void onSearchCleared() {
			}
		});
	}

	protected void closeSearch() {
		// Results are cleared before hiding so reopening search shows no stale list.
		searchAdapter.clear();
		searchBox.hideCircularly(this);
	}

	void createHisView() {
		// Recent departments stored for this oid; when null or empty nothing is added and hisLay's
		// visibility is left unchanged.
		ArrayList<DeptModelVo> datas = application.getHisAppointDept(oid);
		if (datas != null && datas.size() > 0) {
			// Each chip is a third of the screen width, e.g. a 1080 px wide screen gives 360 px
			// chips, with 12 dp of side padding converted to pixels.
			int laywidth = AppApplication.getWidthPixels() / 3;
			int padding = DensityUtil.dip2px(baseContext, 12);
			// The loop variable is final so each chip's click listener opens its own department.
			for (final DeptModelVo vo : datas) {
				View convertView = mLayoutInflater.inflate(
						R.layout.city_popup_item, null);
				convertView.setLayoutParams(new ViewGroup.LayoutParams(laywidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView.setPadding(padding, 0, padding, 0);
				((TextView) convertView.findViewById(R.id.text))
						.setText(vo.title);
				((TextView) convertView.findViewById(R.id.text))
						.setTextColor(getResources().getColor(R.color.gray_text));
				((TextView) convertView.findViewById(R.id.text))
						.setBackgroundResource(R.drawable.bigbut_white_linegray);
				((TextView) convertView.findViewById(R.id.text))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(baseContext,
										ChooseDoctorActivity.class);
								intent.putExtra("data", vo);
								intent.putExtra("hospitalid", hospitalid);
								startActivity(intent);
							}
						});
				hisDeptLay.addView(convertView);
			}
			hisLay.setVisibility(View.VISIBLE);
		}
	}

	boolean isFirstLoad = true;

	/**
	 * Replaces dataList and builds new adapters sized to it; the list must be non-empty because
	 * MenuAdapter highlights index 0, which GetDataTask checks before calling.
	 */
	public void showView(ArrayList<PubDeptVo> result) {
		dataList = result;
		menuAdapter = new MenuAdapter(dataList.size());
		itemAdapter = new ItemAdapter();
		listViewMenu.setAdapter(menuAdapter);
		listViewList.setAdapter(itemAdapter);
		listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Both adapters get the same position so the highlighted group and the right-hand
				// list stay in step.
				menuAdapter.changeState(position);
				itemAdapter.change(position);
			}
		});
		listViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(baseContext,
						ChooseDoctorActivity.class);
				intent.putExtra("data", itemAdapter.getItem(position));
				intent.putExtra("hospitalid", hospitalid);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shared by both adapters and SearchTask; it starts empty and showView swaps in the loaded
	 * groups.
	 */
	public ArrayList<PubDeptVo> dataList = new ArrayList<PubDeptVo>();

	/**
	 * Shows the departments of the group at currIndex; it starts at 0 to match MenuAdapter's
	 * initial highlight.
	 */
	class ItemAdapter extends BaseAdapter {
		int currIndex = 0;

		public void change(int position) {
			currIndex = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The selected group's list is read directly, so it must be non-null.
			return dataList.get(currIndex).list.size();
		}

		@Override
		public DeptModelVo getItem(int position) {
			return dataList.get(currIndex).list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.pubappoint_deptitem_item, null);
				viewHolder.menuText = (TextView) convertView
						.findViewById(R.id.menuText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.menuText.setText(getItem(position).title);
			return convertView;
		}

		public class ViewHolder {
			public TextView menuText;
		}
	}

	/**
	 * Keeps one highlight flag per group, with exactly one set after construction.
	 */
	class MenuAdapter extends BaseAdapter {
		private boolean[] isPressed;

		/**
		 * size must be at least 1, or isPressed[0] throws.
		 */
		public MenuAdapter(int size) {
			isPressed = new boolean[size];
			isPressed[0] = true;
		}

		public void changeState(int position) {
			// The loop runs to getCount, which is dataList.size(); this matches the array length
			// only while dataList is the list the adapter was built with.
			for (int i = 0; i < this.getCount(); i++) {
				isPressed[i] = false;
			}
			// Passing -1 leaves every group unhighlighted.
			if (position != -1)
				isPressed[position] = true;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public PubDeptVo getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.pubappoint_deptmenu_item, null);
				viewHolder.lay = (LinearLayout) convertView
						.findViewById(R.id.lay);
				viewHolder.menuText = (TextView) convertView
						.findViewById(R.id.menuText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.menuText.setText(getItem(position).title);
			// Both branches set a background, so a recycled row never keeps the previous row's
			// highlight.
			if (isPressed[position]) {
				viewHolder.lay.setBackgroundResource(R.color.white);
			} else {
				viewHolder.lay.setBackgroundResource(R.color.bg);
			}
			return convertView;
		}

		public final class ViewHolder {
			public LinearLayout lay;
			public TextView menuText;
		}
	}

	/**
	 * Holds the last search's results; filter is empty, so contents change only through addDatas
	 * and clear.
	 */
	class SearchAdapter extends com.app.tanklib.searchbox.SearchAdapter {
		public ArrayList<DeptModelVo> resultDatas = new ArrayList<DeptModelVo>();

		public SearchAdapter() {
		}

		public void addDatas(ArrayList<DeptModelVo> datas) {
			if (datas != null) {
				// The results are put into a new list; null gives an empty list, so a search with
				// no hits wipes the previous results.
				resultDatas = new ArrayList<DeptModelVo>(datas);
			} else {
				resultDatas = new ArrayList<DeptModelVo>();
			}
			notifyDataSetChanged();
		}

		public void clear() {
			resultDatas.clear();
			notifyDataSetChanged();
		}

		public int getCount() {
			return resultDatas.size();
		}

		public DeptModelVo getItem(int position) {
			return resultDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void filter(String charSequence) {

		}

		public class ViewHolder {
			public TextView title, orgname;
		}

		public View getView(int position, View convertView,
				ViewGroup parentViewGroup) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.seek_list_searchitem, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.orgname = (TextView) convertView
						.findViewById(R.id.orgname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DeptModelVo item = getItem(position);
			holder.title.setText(item.title);
			// Only the title is shown; the org name view is hidden for department results.
			holder.orgname.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(baseContext,
							ChooseDoctorActivity.class);
					intent.putExtra("data", item);
					intent.putExtra("hospitalid", hospitalid);
					startActivity(intent);
					// After launching, the keyboard is hidden and the search box closed so
					// returning lands on the two-pane list.
					hideInput();
					if (searchBox.searchOpen()) {
						searchBox.toggleSearch();
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the load task is cancelled here.
		AsyncTaskUtil.cancelTask(getDataTask);
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			// Nulled after unregistering so a later call does not unregister it a second time.
			broadcastReceiver = null;
		}
	}

	/**
	 * Finishes this page when the confirm action registered in onCreate arrives.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 预约确认后关闭当前页面
			if ("com.dallavan.community.pub.pubappoint.confirm".equals(intent
					.getAction())) {
				finish();
			}
		}
	};

	/**
	 * 获取部门分组列表
	 */
	private class GetDataTask extends
			AsyncTask<String, Void, ResultModel<ArrayList<PubDeptVo>>> {
		/**
		 * The title spinner started here is stopped at the end of onPostExecute on every outcome.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		protected ResultModel<ArrayList<PubDeptVo>> doInBackground(
				String... params) {
			// Requests the grouped departments for oid, authenticated with the logged-in user's id
			// and sn.
			return HttpApi.getInstance().parserArray(PubDeptVo.class,
					"auth/hos/list/dept",
					new BsoftNameValuePair("oid", oid),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		protected void onPostExecute(ResultModel<ArrayList<PubDeptVo>> result) {
			super.onPostExecute(result);
			if (result != null) {
				// statue 1 means success; other values show the server's message, an empty list
				// shows a "data is empty" toast, and a null result shows "load failed".
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						showView(result.list);
					} else {
						Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {// 显示错误提示
					result.showToast(baseContext);
				}
			} else {// 显示错误提示
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
			actionBar.endTitleRefresh();
		}
	}

	private class SearchTask extends
			AsyncTask<String, Void, ArrayList<DeptModelVo>> {
		protected void onPreExecute() {
			super.onPreExecute();
			searchBox.showLoading(true);
		}

		@Override
		protected ArrayList<DeptModelVo> doInBackground(String... params) {
			// Matches in memory over every group's departments, not on the server; a group with a
			// null or empty list is skipped.
			ArrayList<DeptModelVo> list = new ArrayList<DeptModelVo>();
			if (dataList != null && dataList.size() > 0) {
				for (PubDeptVo pvo : dataList) {
					if (pvo.list != null && pvo.list.size() > 0) {
						for (DeptModelVo vo : pvo.list) {
							// Plain case-sensitive substring test: the term "科" matches any title
							// containing it, and an empty term matches every department since
							// indexOf("") is 0.
							if (-1 != vo.title.indexOf(params[0])) {
								list.add(vo);
							}
						}
					}
				}
			}
			return list;
		}

		protected void onPostExecute(ArrayList<DeptModelVo> result) {
			super.onPostExecute(result);
			// No matches passes null, which empties the adapter, then toasts that the search found
			// nothing.
			if (result != null && result.size() > 0) {
				searchAdapter.addDatas(result);
			} else {
				searchAdapter.addDatas(null);
				Toast.makeText(baseContext, "搜索数据为空", Toast.LENGTH_SHORT).show();
			}
			// The loading indicator is turned off on both branches.
			searchBox.showLoading(false);
		}
	}

	void hideInput() {
		searchBox.hideInput();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open search instead of leaving the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchBox.searchOpen()) {
			searchBox.toggleSearch();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
