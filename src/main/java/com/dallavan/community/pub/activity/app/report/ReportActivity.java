/*
 * Shows the logged-in user's lab and exam reports and lets the user search them. onCreate sends a
 * user with no ID card number to the profile screen and stops; otherwise GetDataTask loads the
 * list into datas, which ReportAdapter renders. Pull-down refresh and the empty layout's error
 * button rerun that load. Opening the search box seeds SearchAdapter with a copy of datas: filter
 * narrows that copy by item name, and submitting a term runs SearchTask, which asks the server and
 * replaces the copy. A "read" broadcast sets the flag of the matching report and redraws the list.
 * Tapping a row in either list opens the detail screen for its type.
 */
package com.dallavan.community.pub.activity.app.report;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.AlertDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.report.ReportVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;

public class ReportActivity extends BaseActivity implements
		WaterDropListView.IWaterDropListViewListener {
	WaterDropListView  waterDropListView;
	LayoutInflater mLayoutInflater;
	ProgressBar emptyProgress;
	Button searchButton;
	ReportAdapter adapter;
	SearchAdapter searchAdapter;
	View headView;
	AlertDialog dialog;
	TextView footerTextView;
	/**
	 * Kept so onDestroy can cancel it; each load builds a new GetDataTask because an AsyncTask
	 * instance can only be executed once.
	 */
	GetDataTask task;
	SearchTask searchTask;
	SearchBox searchBox;
	/**
	 * Comes from the "usertype" intent extra (default 1) and is sent with both the list request
	 * and the search request.
	 */
	private int usertype;
	/**
	 * Shared by ReportAdapter, openSearch and the broadcast receiver; a successful load replaces
	 * the whole list rather than appending to it.
	 */
	ArrayList<ReportVo> datas = new ArrayList<ReportVo>();
	/**
	 * onRefresh resets pageNo, but both requests send literal paging values.
	 */
	int pageNo = 1;
	int pageSize = 200;

	/**
	 * Cleared after the first load that returns at least one row.
	 */
	boolean firstLoad = true;
	/**
	 * Set only after the receiver is registered, so onDestroy skips unregistering when onCreate
	 * returned early.
	 */
	boolean registerReceiver = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_waterlist_searchbar);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list request sends loginUser.idcard, so without it the screen cannot load; returning
		// here leaves no views, tasks or receiver set up.
		if(StringUtil.isEmpty(loginUser.idcard))
		{
			Toast.makeText(baseContext, "证件号码还未填写，请先完善才能查看报告信息！",Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(baseContext, MyInfoActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		usertype = getIntent().getIntExtra("usertype", 1);
		findView();
		setClick();
		task = new GetDataTask();
		task.execute();
		
		// The action must match the string checked in broadcastReceiver.onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dallavan.community.pub.app.report.read");
		AppApplication.registerAppReceiver(this, broadcastReceiver, intentFilter);
		registerReceiver = true;
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("报告查询");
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
		emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
		adapter=new ReportAdapter();
		waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER );
		waterDropListView.setAdapter(adapter);
		waterDropListView.setWaterDropListViewListener(this);
		// Loading more is off and onLoadMore is empty, so only pull-down refresh reloads, always
		// from the first page.
		waterDropListView.setPullLoadEnable(false);
		
		searchBox = (SearchBox) findViewById(R.id.searchbox);
		searchBox.enableVoiceRecognition(this);
		searchAdapter=new SearchAdapter();
		searchBox.setSearchAdapter(searchAdapter);
		// The empty layout wraps the list; its error button reruns GetDataTask through
		// mErrorClickListener.
		mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
		
	}
	
	private void setClick(){
		
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	void hideInput()
	{
		searchBox.hideInput();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a load or search still running, since its result would update views of a destroyed
		// activity.
		AsyncTaskUtil.cancelTask(task);
		AsyncTaskUtil.cancelTask(searchTask);
		if(broadcastReceiver!=null&&registerReceiver){
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	
	public void openSearch() {
		searchBox.revealFromMenuItem(R.id.actionbar, this);
		// Reseeds on every open, so results left by an earlier SearchTask are replaced by the
		// currently loaded list.
		searchAdapter.addDatas(datas);
		searchBox.setMenuListener(new SearchBox.MenuListener() {

			@Override
			public void onMenuClick() {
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
				// Uses the box's current text rather than the searchTerm argument; every submit
				// starts a new task.
				searchTask = new SearchTask();
				searchTask.execute(searchBox.getSearchText());
			}

			@Override
			public void onSearchCleared() {
			}

		});
		
	}

	protected void closeSearch() {
		searchBox.hideCircularly(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Back first closes an open search box and consumes the key; only a second press reaches
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchBox.searchOpen()) {
			searchBox.toggleSearch();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;

	}
	
	/**
	 * Holds two lists: resultDatas is the full set for the current search and filterDatas is the
	 * subset shown.
	 */
	class SearchAdapter extends com.app.tanklib.searchbox.SearchAdapter
	{
		public ArrayList<ReportVo> resultDatas = new ArrayList<ReportVo>();
		public ArrayList<ReportVo> filterDatas = new ArrayList<ReportVo>();

		public void addDatas(ArrayList<ReportVo> datas)
		{
			if (datas != null) {
				// Copies the list because filter clears filterDatas; without the copy, filtering
				// would empty the activity's datas.
				this.resultDatas = new ArrayList<ReportVo>(datas);
				this.filterDatas = new ArrayList<ReportVo>(datas);
			} else {
				this.resultDatas = new ArrayList<ReportVo>();
				this.filterDatas = new ArrayList<ReportVo>();
			}
			
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return filterDatas.size();
		}

		@Override
		public ReportVo getItem(int position) {
			return filterDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parentViewGroup) {
			ViewHolder holder;
			// Reuses the recycled row and its ViewHolder, so findViewById runs only once for each
			// inflated row.
			if (v == null) {
				holder = new ViewHolder();
				v = mLayoutInflater.inflate(R.layout.report_list_searchitem, null);
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.time = (TextView) v.findViewById(R.id.time);
				holder.org = (TextView) v.findViewById(R.id.org);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final ReportVo vo=getItem(position);
			holder.title.setText(vo.itemname);
			holder.org.setText(vo.hosname);
			holder.time.setText(DateUtil.getDateTime(DateUtil.format3,vo.time));
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Type 1 opens the lab report, type 2 the exam report and type 3 the
					// bacteria-culture report. Any other type opens nothing but still closes the search.
					if(vo.type==1){
						Intent intent=new Intent(baseContext,LisReptorActivity.class);
						intent.putExtra("vo", vo);
						startActivity(intent);
					}else if(vo.type==2){
						Intent intent=new Intent(baseContext,RisReptorActivity.class);
						intent.putExtra("vo", vo);
						startActivity(intent);
					}else if(vo.type==3){
						Intent intent=new Intent(baseContext,LisXiJunReptorActivity.class);
						intent.putExtra("vo", vo);
						startActivity(intent);
					}
					// Hides the keyboard and closes the search box after a tap, even when no
					// report screen is opened.
					hideInput();
					if (searchBox.searchOpen()) {
						searchBox.toggleSearch();
					}
				}
			});
			return v;
		}

		/**
		 * A case-sensitive substring match on itemname: with items "Blood routine" and "Urine
		 * routine", "routine" keeps both and "Blood" keeps one. An empty term restores a full copy
		 * of resultDatas.
		 */
		@Override
		public void filter(String title) {
			if (!StringUtil.isEmpty(title)) {
				filterDatas.clear();
				for (ReportVo data : resultDatas) {
					if (data.itemname.indexOf(title) != -1) {
						filterDatas.add(data);
					}
				}
			} else {
				this.filterDatas = new ArrayList<ReportVo>(resultDatas);
			}
			notifyDataSetChanged();
		}

		public class ViewHolder {

			public TextView title,org,time;

		}
	}

	class ReportAdapter extends BaseAdapter
	{
		
		public ReportAdapter()
		{
		}
		@Override
		public int getCount() {
			// Reads the activity's datas field on each call, so replacing that list and calling
			// notifyDataSetChanged is enough to show new data.
			return datas.size();
		}

		@Override
		public ReportVo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(int position, View convertView,
				ViewGroup parentViewGroup) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.report_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.source=(TextView) convertView.findViewById(R.id.source);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.org = (TextView) convertView.findViewById(R.id.org);
				holder.type = convertView.findViewById(R.id.type);
				convertView.setTag(holder);
			}else{
				
				holder=(ViewHolder) convertView.getTag();
			}
			final ReportVo vo=getItem(position);
			holder.title.setText(vo.itemname);
			holder.org.setText(vo.hosname);
			holder.time.setText(DateUtil.getDateTime(DateUtil.format3,vo.time));
			// Type 1 gets the lab colour; every other type, including 2 and 3, gets the exam
			// colour.
			if(vo.type==1){
				holder.type.setBackgroundResource(R.color.lis_color);
			}else {
				holder.type.setBackgroundResource(R.color.ris_color);
			}
			// Source 1 shows outpatient and 2 shows inpatient. Other values show no text.
			if(vo.source==1){
				holder.source.setText("门诊");
			}else if(vo.source==2){
				holder.source.setText("住院");
			}else {
				holder.source.setText("");
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(vo.type==1){
						Intent intent=new Intent(baseContext,LisReptorActivity.class);
						intent.putExtra("vo", vo);
						startActivity(intent);
					}else if(vo.type==2){
						Intent intent=new Intent(baseContext,RisReptorActivity.class);
						intent.putExtra("vo", vo);
						startActivity(intent);
					}else if(vo.type==3){
						Intent intent=new Intent(baseContext,LisXiJunReptorActivity.class);
						intent.putExtra("vo", vo);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		public class ViewHolder{
			public TextView title,source,time,org;
			public View type;
		}
	}
	
	/**
	 * Sets flag to 1 on each report whose id equals the broadcast "id" extra; it redraws only when
	 * that id is non-empty and the list has rows.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.dallavan.community.pub.app.report.read".equals(intent.getAction())){
				String id=intent.getStringExtra("id");
				if(!StringUtil.isEmpty(id)&&datas!=null&&datas.size()>0){
					for (ReportVo vo : datas) {
						if(id.equals(vo.id))
							vo.flag=1;
					}
					adapter.notifyDataSetChanged();
				}
				
			}
		}
	};
	private View.OnClickListener  mErrorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Reruns the full load after an error view.
			task = new  GetDataTask();
			task.execute();
		}
		
	};
	/**
	 * 功能：获取最新数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<ReportVo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts the title spinner and loading view; onPostExecute ends the spinner and list
			// refresh in every branch.
			actionBar.startTitleRefresh();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<ReportVo>> doInBackground(Void... arg0) {
			// The paging values are fixed, so every load or refresh asks for the same first page.
			return HttpApi.getInstance().parserArray(ReportVo.class,
					"auth/report/listReport",
					new BsoftNameValuePair("idcard", loginUser.idcard),
					new BsoftNameValuePair("usertype", String.valueOf(usertype)),
					new BsoftNameValuePair("start", "1"),
					new BsoftNameValuePair("length", "200"),
					new BsoftNameValuePair("pageNo", "1"),
					new BsoftNameValuePair("pageSize", "50"),
					new BsoftNameValuePair("sn", loginUser.sn),
					new BsoftNameValuePair("userid", loginUser.id),
					new BsoftNameValuePair("id", loginUser.id));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<ReportVo>> result) {
			super.onPostExecute(result);

			if (result != null) {
				// Status -6 shows a dialog with the server's message, or a built-in no-permission
				// text when that message is empty; confirming it closes this screen.
				if (result.statue == -6) {
					dialog = new AlertDialog(baseContext).build(false, getDialogWidth()).
							message((StringUtil.isEmpty(result.message)?"当前模块你无权限可访问!":result.message)).color(R.color.actionbar_bg).setButton("确定", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									finish();
								}
							});
					dialog.show();
				} else if (result.statue == 1) {
					// A non-empty list replaces datas; an empty one shows the empty view and
					// leaves the previous datas in place.
					if (result.list != null && result.list.size() > 0) {
						datas = result.list;
						adapter.notifyDataSetChanged();
						firstLoad = false;
					} else {
						showEmptyView();
					}
				} else {
					showErrorView();
				}
			} else {
				showErrorView();
			}
			// Runs in every branch, so the title spinner and the pull-down indicator always stop.
			actionBar.endTitleRefresh();
			waterDropListView.stopRefresh();
		}
	}
	
	private class SearchTask extends AsyncTask<String, Void,  ResultModel<ArrayList<ReportVo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The search box spinner runs until onPostExecute turns it off at its end.
			searchBox.showLoading(true);
		}

		@Override
		protected  ResultModel<ArrayList<ReportVo>> doInBackground(String... params) {
			// Same endpoint as the list load; sends the term as "content" and asks for up to
			// 1000 rows.
			return HttpApi.getInstance().parserArray(ReportVo.class,
					"auth/report/listReport",
					new BsoftNameValuePair("idcard", loginUser.idcard),
					new BsoftNameValuePair("usertype", String.valueOf(usertype)),
					new BsoftNameValuePair("content", params[0]),
					new BsoftNameValuePair("start", String.valueOf(1)),
					new BsoftNameValuePair("length", String.valueOf(1000)),
					new BsoftNameValuePair("sn", loginUser.sn),
					new BsoftNameValuePair("userid", loginUser.id),
					new BsoftNameValuePair("id", loginUser.id));
		}

		@Override
		protected void onPostExecute( ResultModel<ArrayList<ReportVo>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if(result.statue==-6){
					dialog = new AlertDialog(baseContext).build(false, getDialogWidth()).
							message((StringUtil.isEmpty(result.message)?"当前模块你无权限可访问!":result.message)).color(R.color.actionbar_bg).setButton("确定", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									finish();
								}
							});
					dialog.show();
				} else if(result.statue==1){
					if (result.list != null&&result.list.size()>0) {
						
						// addDatas replaces both search lists, which also drops any earlier
						// filter.
						searchAdapter.addDatas(result.list);
				    } else {
				    	Toast.makeText(baseContext, "搜索数据为空", Toast.LENGTH_SHORT).show();
				    }
				} else{
					// Any other status shows the result's own toast.
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
			searchBox.showLoading(false);
		}
	}
}
