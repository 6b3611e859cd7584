/*
 * Shows the family doctors of one street in a pull-to-refresh, load-more list and returns the
 * doctor the user picks to the screen that opened it. The region comes in as the intent extra
 * "streetid". GetDataTask loads the first page and replaces the list. MoreTask appends the page
 * held in the inherited pageNo. SearchTask looks doctors up by name and fills the search box's own
 * adapter. Tapping a row in either list puts the DoctorVo into the launching intent, sets
 * RESULT_OK and goes back; the row's "look" view opens FamilyDocDetailActivity instead.
 */
package com.dallavan.community.pub.activity.app.familydoc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseFrameActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;

import java.util.ArrayList;

/**
 * 显示街道下的家庭医生
 * 
 */
public class FamilyDocListActivity extends BaseFrameActivity{
	/**
	 * Backing list for ItemAdapter. The first-page load swaps in a new list, while load-more
	 * appends to it, so the adapter always reads this field rather than keeping its own copy.
	 */
	ArrayList<DoctorVo> datas=new ArrayList<DoctorVo>();
	LayoutInflater mLayoutInflater;
	ItemAdapter adapter;
	ListView listView;
	GetDataTask task;
	MoreTask moreTask;
	SearchTask searchTask;
	boolean firstLoad=true;
	SearchAdapter searchAdapter;
	SearchBox searchBox;
	ProgressBar emptyProgress;
	String streetid,streetstr;
	/**
	 * Reruns the first-page load from scratch with a fresh GetDataTask, because an AsyncTask
	 * instance can only be executed once.
	 */
	private View.OnClickListener mErrorClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			task=new GetDataTask();
			task.execute();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_searchbar);
		// The street id is the "regionid" sent with every page request; streetstr is read but not
		// used by the code here.
		streetid=getIntent().getStringExtra("streetid");
		streetstr=getIntent().getStringExtra("streetstr");
		// Per-position cache of header image URLs, filled in ItemAdapter.getView; it holds 30
		// entries.
		urlMap=new IndexUrlCache(30);
		mLayoutInflater=(LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		findView();
		// The first load starts only after findView, because its callbacks use actionBar, adapter
		// and the other views bound there.
		task=new GetDataTask();
		task.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("家医列表");
		initPtrFrameLayout();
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
				return R.drawable.btn_top_search;
			}

			@Override
			public void performAction(View view) {
				openSearch();
			}
		});
		adapter=new ItemAdapter();
		listView=(ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		
		searchBox = (SearchBox) findViewById(R.id.searchbox);
		searchBox.enableVoiceRecognition(this);
		searchAdapter = new SearchAdapter();
		searchBox.setSearchAdapter(searchAdapter);
	}

	/**
	 * Pull-to-refresh resets paging to page 1 before reloading, so a later load-more goes on from
	 * page 2.
	 */
	@Override
	public void onRefresh() {
		pageNo=1;
		task=new GetDataTask();
		task.execute();
	}

	/**
	 * pageNo is raised before the request is sent; MoreTask lowers it again on failure, so
	 * retrying asks for the same page.
	 */
	@Override
	public void onLoadMore() {
		pageNo++;
		moreTask=new MoreTask();
		moreTask.execute();
	}
	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
	void hideInput(){

		searchBox.hideInput();
	}
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DoctorVo>>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<DoctorVo>> doInBackground(Void... params) {
			// "start" is sent as a page number ("1" here, pageNo in MoreTask), not as a row
			// offset, and "length" is the page size.
			return HttpApi.getInstance().parserArray(DoctorVo.class, "auth/sign/listDocByRegion",
					new BsoftNameValuePair("regionid", streetid),
					new BsoftNameValuePair("start", "1"),
					new BsoftNameValuePair("length", String.valueOf(pageSize)),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DoctorVo>> result) {
			super.onPostExecute(result);
			frame.refreshComplete();
			if(result!=null){
				if(result.statue==1){
					// A successful but empty first page shows the empty view and leaves datas as
					// it was.
					if(result!=null&&result.list!=null&&result.list.size()>0){
						viewHelper.restore();
						datas=result.list;
						adapter.notifyDataSetChanged();
						int count = result.list.size();
						// The page size decides whether more pages may exist: if pageSize were 10,
						// a first page of 10 rows allows load-more, while 7 rows ends paging.
						loadMoreContainer.loadMoreFinish(false, count>=pageSize);
						firstLoad=false;
					}else{
						showEmptyView();
					}
				}else{
					showErrorView();
				}
			}else{
				showErrorView();
			}
			actionBar.endTitleRefresh();
		}
		
	}
	/**
	 * Appends the next page; unlike GetDataTask it leaves the loading view alone, so the rows
	 * already shown stay visible.
	 */
	private class MoreTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DoctorVo>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<DoctorVo>> doInBackground(Void... params) {
			return HttpApi.getInstance().parserArray(DoctorVo.class, "auth/sign/listDocByRegion",
					new BsoftNameValuePair("regionid", streetid),
					new BsoftNameValuePair("start", String.valueOf(pageNo)),
					new BsoftNameValuePair("length", String.valueOf(pageSize)),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DoctorVo>> result) {
			super.onPostExecute(result);
			frame.refreshComplete();
			if(result!=null){
				if(result.statue==1){
					if(result!=null&&result.list!=null&&result.list.size()>0){
						viewHelper.restore();
						datas.addAll(result.list);
						adapter.notifyDataSetChanged();
						int count = result.list.size();
						loadMoreContainer.loadMoreFinish(false, count>=pageSize);
					}else{
						// An empty later page ends paging but keeps pageNo, so the page number
						// still matches what has been loaded.
						loadMoreContainer.loadMoreFinish(true, false);
						Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					// A failed page rolls pageNo back and reports the error to the load-more
					// footer, which lets the user ask for the same page again.
					pageNo--;
					result.showToast(baseContext);
					loadMoreContainer.loadMoreError(0, "加载失败");
				}
			}else{
				pageNo--;
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				loadMoreContainer.loadMoreError(0, "加载失败");
			}
			actionBar.endTitleRefresh();
		}
		
	}
	class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public DoctorVo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parentViewGroup) {
			// The row data is captured as a final local, so the click listeners below act on this
			// row's doctor even when the view is recycled.
			final DoctorVo vo=getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.familydoc_doclist_item, null);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.signcount=(TextView) convertView.findViewById(R.id.signcount);
				holder.orgname=(TextView) convertView.findViewById(R.id.orgname);
				holder.expert=(TextView) convertView.findViewById(R.id.expert);
				holder.professionaltitle=(TextView) convertView.findViewById(R.id.professionaltitle);
				holder.look=(TextView) convertView.findViewById(R.id.look);
				holder.header=(RoundImageView) convertView.findViewById(R.id.header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(vo.name);
			// The signed count is wrapped in HTML so that only the number is shown in orange
			// inside the fixed text.
			holder.signcount.setText(Html.fromHtml("已签约<font color='#FFA600'>"+vo.signcount+"</font>人"));
			holder.orgname.setText(vo.orgname);
			// The specialty line is hidden when empty and shown again otherwise, because a
			// recycled view may still carry the state of an earlier row.
			if(TextUtils.isEmpty(vo.expert)) {
				holder.expert.setVisibility(View.GONE);
			} else {
				holder.expert.setVisibility(View.VISIBLE);
				holder.expert.setText(Html.fromHtml(vo.expert));
			}
			holder.professionaltitle.setText(vo.professionaltitle);
			// Selecting a row hands the doctor back through the intent that started this activity,
			// so the caller receives it with RESULT_OK.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getIntent().putExtra("vo", vo);
					setResult(RESULT_OK,getIntent());
					back();
				}
			});
			holder.look.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(baseContext, FamilyDocDetailActivity.class);
					intent.putExtra("vo", vo);
					startActivity(intent);
				}
			});
			// The image view is reset before each bind, so a recycled view doesn't keep the last
			// row's avatar; rows without a header path show the default avatar.
			holder.header.resertStates();
			if(!StringUtil.isEmpty(vo.header)){
				holder.header.setImageUrl(HttpApi.getImageUrl(vo.header, "_200x200",2), 2,R.drawable.doc_header);
				urlMap.add(position, vo.header);
			}else{
				holder.header.setImageResource(R.drawable.avatar_none);
			}
			return convertView;
		}
		 public class ViewHolder {
			 public TextView expert,professionaltitle,orgname,signcount,name,look;
			 public RoundImageView header;
		 }
		
	}
	/**
	 * Looks doctors up by name with a fixed start of 1 and length of 50. The request carries no
	 * regionid, so results are not limited to this street.
	 */
	private class SearchTask extends AsyncTask<String, Void, ResultModel<ArrayList<DoctorVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searchBox.showLoading(true);
		}

		@Override
		protected ResultModel<ArrayList<DoctorVo>> doInBackground(String... params) {
			return HttpApi.getInstance().parserArray(DoctorVo.class, "auth/sign/searchDocByName",
					new BsoftNameValuePair("key", params[0]),
					new BsoftNameValuePair("start", "1"),
					new BsoftNameValuePair("length", "50"),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DoctorVo>> result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.statue==1){
					// An empty or failed search shows a toast and keeps whatever results the
					// search box already lists.
					if(result.list!=null&&result.list.size()>0){
						searchAdapter.addDatas(result.list);
					}else{
						Toast.makeText(baseContext, "搜索数据为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					result.showToast(baseContext);
				}
			}else{
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
			searchBox.showLoading(false);
		} 

	}
	class SearchAdapter extends com.app.tanklib.searchbox.SearchAdapter{
		public ArrayList<DoctorVo> resultDatas=new ArrayList<DoctorVo>();
		/**
		 * Copies the given list into a new one, or clears it on null, then refreshes the dropdown.
		 */
		public void addDatas(ArrayList<DoctorVo> datas) {
			if(datas!=null)
				this.resultDatas=new ArrayList<DoctorVo>(datas);
			else
				this.resultDatas=new ArrayList<DoctorVo>();
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return resultDatas.size();
		}
		@Override
		public DoctorVo getItem(int position) {
			return resultDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parentViewGroup) {
			 final ViewHolder holder;
			 if (convertView == null) {
				holder =new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.city_childitem, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DoctorVo vo=getItem(position);
			holder.text.setText(vo.name);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same hand-back as a main-list row, plus hiding the keyboard and closing the
					// search box if it is still open.
					getIntent().putExtra("vo", vo);
					setResult(RESULT_OK,getIntent());
					back();
					hideInput();
					if(searchBox.searchOpen()){
						searchBox.toggleSearch();
					}
				}
			});
			return convertView;
		}
		/**
		 * Left empty, so typing never filters the shown results locally; they change only when
		 * SearchTask finishes.
		 */
		@Override
		public void filter(String title) {
		}
		public class ViewHolder {
			public TextView text;
		}
	}
	 protected void closeSearch() {
	        searchBox.hideCircularly(this);
	    }
	 public void openSearch() {
	        searchBox.revealFromMenuItem(R.id.actionbar, this);
	        // The listeners are set again each time search opens; each call replaces the earlier
	        // listener.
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
	                // A search runs only for terms of at least two characters, and it sends the
	                // search box's current text rather than the callback argument.
	                if(!StringUtil.isEmpty(searchTerm)&&searchTerm.length()>=2){
	                	searchTask=new SearchTask();
	                	searchTask.execute(searchBox.getSearchText());
	                }
	            }

	            @Override
	            public void onSearchCleared() {

	            }
	        });
	    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// All three tasks are cancelled so that no late result touches views of a destroyed
		// activity.
		AsyncTaskUtil.cancelTask(task);
		AsyncTaskUtil.cancelTask(moreTask);
		AsyncTaskUtil.cancelTask(searchTask);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        // While search is open, Back closes it and consumes the key; otherwise the key goes to the
        // base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchBox.searchOpen()) {
            searchBox.toggleSearch();
            result=true;
        }else{
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
