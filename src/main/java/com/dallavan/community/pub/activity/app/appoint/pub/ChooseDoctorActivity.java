/*
 * Lists the doctors of one department who can take appointments, loaded from the server, and opens
 * a time-slot screen for a chosen doctor. onCreate reads the department and hospital id from the
 * intent and registers a receiver that closes the page once an appointment is confirmed. It then
 * builds the action bar, list and search box, and starts GetDataTask; pull-to-refresh reruns that
 * task. The loaded doctors live in datas, which DoctorAdapter shows and SearchTask filters by name
 * into SearchAdapter, so search covers only doctors already loaded. onDestroy cancels both tasks
 * and calls unregisterReceiver on the receiver.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DeptModelVo;
import com.dallavan.community.pub.model.DoctorVo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以约号医生列表
 */
public class ChooseDoctorActivity extends BaseListActivity {
	DoctorAdapter adapter;
	/**
	 * Backing list for DoctorAdapter, replaced as a whole by addData and read by SearchTask on its
	 * background thread.
	 */
	private List<DoctorVo> datas = new ArrayList<DoctorVo>();
	/**
	 * Holds the latest load so onDestroy can cancel it; onRefresh overwrites it without cancelling
	 * the previous one.
	 */
	GetDataTask task;
	DeptModelVo deptVo;
	LayoutInflater mLayoutInflater;
	SearchBox searchBox;
	/**
	 * Not used here except to be forwarded to ChooseTimeActivity.
	 */
	String hospitalid;
	SearchAdapter searchAdapter;
	SearchTask searchTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_searchbar);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		urlMap=new IndexUrlCache(15);
		// The "data" extra is required: findView and GetDataTask read deptVo.title, orgid, id and
		// code without a null check.
		deptVo = (DeptModelVo) getIntent().getSerializableExtra("data");
		hospitalid = getIntent().getStringExtra("hospitalid");

		IntentFilter filter = new IntentFilter();
		// The action string must match the one tested in onReceive, or the page will not close
		// after confirmation.
		filter.addAction("com.dallavan.community.pub.pubappoint.confirm");
		AppApplication.registerAppReceiver(this, broadcastReceiver, filter);

		// findView must run before the task starts, because onPreExecute uses actionBar and
		// onPostExecute uses adapter.
		findView();
		task = new GetDataTask();
		task.execute();
	}

	// 预约确认后关闭本页
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dallavan.community.pub.pubappoint.confirm".equals(action)) {
				finish();
			}
		};
	};

	@Override
	public void findView() {
		this.findActionBar();
		// The department title is passed through StringUtil.getTextLimit with a limit of 10 before
		// it becomes the page title.
		actionBar.setTitle(StringUtil.getTextLimit(deptVo.title,10));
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
		// The extra action-bar button opens the search box instead of navigating.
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
		adapter = new DoctorAdapter();
		initListView(adapter);

        searchBox=(SearchBox)findViewById(R.id.searchbox);
		searchBox.enableVoiceRecognition(this);
		searchAdapter=new SearchAdapter();
		// The search adapter is attached once here; SearchTask later fills it and closeSearch
		// empties it.
		searchBox.setSearchAdapter(searchAdapter);
	}

	@Override
	public void onRefresh() {
		// A fresh task is needed each time because an AsyncTask instance can be executed only
		// once.
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	/**
	 * 获取可以约号的医生
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DoctorVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<DoctorVo>> doInBackground(Void... params) {
			// Sends the department's org, id and code with the logged-in user's id and sn, and
			// parses the response into a list of DoctorVo.
			return HttpApi.getInstance()
					.parserArray(DoctorVo.class, "auth/appoint/pub/doctorslistbyid",
							new BsoftNameValuePair("orgid", deptVo.orgid),
							new BsoftNameValuePair("deptid", deptVo.id),
							new BsoftNameValuePair("deptcode", deptVo.code),
							new BsoftNameValuePair("id", loginUser.id),
							new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DoctorVo>> result) {
			super.onPostExecute(result);
			// A null result or a statue other than 1 shows the error view. Status 1 with an empty
			// list shows the empty view but leaves the old datas in place. Only a non-empty list
			// restores the content and replaces the adapter data.
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						viewHelper.restore();
						adapter.addData(result.list);
					} else {
						showEmptyView();
					}
				} else {
					showErrorView();
				}
			} else {
				showErrorView();
			}
			// Runs on every branch so the title spinner and the pull-to-refresh header always
			// stop.
			actionBar.endTitleRefresh();
			frame.refreshComplete();
		}
	}

	/**
	 * 适配
	 */
	class DoctorAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.pubappoint_choosedoc_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.professionaltitle = (TextView) convertView.findViewById(R.id.professionaltitle);
				holder.expert = (TextView) convertView.findViewById(R.id.expert);
				holder.header = (SimpleDraweeView) convertView.findViewById(R.id.header);
				holder.availablenum = (TextView) convertView.findViewById(R.id.availablenum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DoctorVo item = datas.get(position);
			//载入网络图片
			if(!StringUtil.isEmpty(item.header)){
				GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
						.setFailureImage(getDrawable(
								HttpApi.getDefaultDoctorHeader(item.sexcode)))
						.setPlaceholderImage(getDrawable(
								HttpApi.getDefaultDoctorHeader(item.sexcode)))
						.setRetryImage(getDrawable(
								HttpApi.getDefaultDoctorHeader(item.sexcode)))
						.setRoundingParams(new RoundingParams().setRoundAsCircle(true))
						.build();

				//设置加载url
				DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setUri(Uri.parse(item.header))
						// 设置加载失败时重新加载
						.setTapToRetryEnabled(true)
						.setOldController(holder.header.getController())
						.build();
				holder.header.setHierarchy(hierarchy);
				holder.header.setController(controller);
			}else{//载入本地图片
				holder.header.setImageURI(Uri.parse("res:///"+ HttpApi.getDefaultDoctorHeader(item.sexcode)));
			}
			holder.name.setText(item.name);
			holder.professionaltitle.setText(item.professionaltitle);
			// Html.fromHtml renders markup in the expertise text; an empty value is shown as "无".
			holder.expert.setText(Html.fromHtml("擅长: "+(StringUtil.isEmpty(item.expert) ?"无" : item.expert)));
			// For example, availablecount 3 shows "有号" on green, and 0 shows "无号" on gray; the
			// same test decides what a click does below.
			if (item.availablecount > 0) {
				holder.availablenum.setText("有号");
				holder.availablenum.setBackgroundResource(R.drawable.green_corners_n);
			} else {
				holder.availablenum.setText("无号");
				holder.availablenum.setBackgroundResource(R.drawable.gray_corners_n);
			}
			// The listener is set again on every bind so it captures this position's item, not the
			// item a recycled row first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.availablecount > 0) {
						Intent intent = new Intent(baseContext, ChooseTimeActivity.class);
						intent.putExtra("data", item);
						intent.putExtra("deptVo", deptVo);
						intent.putExtra("hospitalid", hospitalid);
						startActivity(intent);
					} else {
						Toast.makeText(application, "请选择有号的医生", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

		/**
		 * Replaces the list with a copy of msgs, so later changes to the caller's list do not
		 * reach the adapter; null gives an empty list.
		 */
		public void addData(ArrayList<DoctorVo> msgs) {
			if (msgs != null) {
				datas = new ArrayList<DoctorVo>(msgs);
			} else {
				datas = new ArrayList<DoctorVo>();
			}
			notifyDataSetChanged();
		}

		/**
		 * Appends to the current list; null only triggers a redraw.
		 */
		public void addMoreData(List<DoctorVo> msgs) {
			if (msgs != null) {
				datas.addAll(msgs);
			}
			notifyDataSetChanged();
		}

		public void remove(int index) {
			// ArrayList.remove throws IndexOutOfBoundsException for an index outside 0..size-1.
			datas.remove(index);
			notifyDataSetChanged();
		}

		public void clear() {
			datas.clear();
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public TextView name;
			public TextView professionaltitle;
			public TextView expert;
			public SimpleDraweeView header;
			public TextView availablenum;
		}
	}


    public void openSearch() {
        // Reveals the search box from the action bar view, then installs its listeners each time
        // it is opened.
        searchBox.revealFromMenuItem(R.id.actionbar, this);
		searchBox.setMenuListener(new SearchBox.MenuListener() {
            @Override
            public void onMenuClick() {
                Toast.makeText(baseContext, "Menu click", Toast.LENGTH_LONG).show();
            }
        });
        searchBox.setSearchListener(new SearchBox.SearchListener() {
            @Override
            public void onSearchOpened() { }

            @Override
            public void onSearchClosed() {
                // Closing the box also clears the previous results.
                closeSearch();
            }

            @Override
            public void onSearchTermChanged() { }

            @Override
            public void onSearch(String searchTerm) {
				// Searches with the box's current text rather than the searchTerm argument. Only
				// the newest search task is kept for cancellation in onDestroy.
				searchTask=new SearchTask();
				searchTask.execute(searchBox.getSearchText());
            }

            @Override
            public void onSearchCleared() { }
        });
    }

    protected void closeSearch() {
        searchAdapter.clear();
        searchBox.hideCircularly(this);
    }

    class SearchAdapter extends com.app.tanklib.searchbox.SearchAdapter{

        public class ViewHolder {
            public TextView title;
			public TextView orgname;

        }

        /**
         * Current matches shown under the search box; empty until a search returns results.
         */
        public ArrayList<DoctorVo> resultDatas = new ArrayList<DoctorVo>();

        public void addDatas(ArrayList<DoctorVo> doctorlist) {
            // Replace the results only when new ones are given
            if (doctorlist != null) {
                resultDatas = new ArrayList<DoctorVo>(doctorlist);
            }

            // Redraw the list
            notifyDataSetChanged();
        }

        /**
         * Clear the search results
         */
        public void clear() {
            resultDatas.clear();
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
            ViewHolder holder;
			if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.seek_list_searchitem, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.orgname = (TextView) convertView.findViewById(R.id.orgname);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final DoctorVo item = getItem(position);
			holder.title.setText(item.name);
			// Doctor results use only the title line, so the second line is hidden.
			holder.orgname.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Unlike a list row, a search result opens the time screen without checking
					// availablecount.
					Intent intent = new Intent(baseContext, ChooseTimeActivity.class);
					intent.putExtra("data", item);
					intent.putExtra("deptVo", deptVo);
					intent.putExtra("hospitalid", hospitalid);
					startActivity(intent);
					// Hides the keyboard and closes the search box after starting the next screen,
					// so the list is visible on return.
					hideInput();
					if(searchBox.searchOpen())  searchBox.toggleSearch();
				}
			});
            return convertView;
        }

        @Override
        public void filter(String title) {

        }

    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<DoctorVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchBox.showLoading(true);
        }

        @Override
        protected ArrayList<DoctorVo> doInBackground(String... params) {
            ArrayList<DoctorVo> results = new ArrayList<DoctorVo>();
            // Matching is a plain substring test on name with String.indexOf; a term "ab" matches
            // "xaby" but not "AB".
            if (datas != null && datas.size() > 0) {
                for (DoctorVo doctorVo : datas){
                    if (-1 != doctorVo.name.indexOf(params[0])) {
                        results.add(doctorVo);
                    }
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<DoctorVo> result) {
            super.onPostExecute(result);
            // An empty result clears any earlier matches and shows a toast, so stale results are
            // not left on screen.
            if(result != null && result.size()>0){
                searchAdapter.addDatas(result);
            }else{
                searchAdapter.clear();
                Toast.makeText(baseContext, "搜索结果为空", Toast.LENGTH_SHORT).show();
            }
            // Runs in both branches so the loading indicator always stops.
            searchBox.showLoading(false);
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any load or search still running so they do not update views after the activity
		// is destroyed.
		AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(searchTask);
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			// Clearing the field makes the null check skip unregistering if this code runs again.
			broadcastReceiver = null;

		}
	}

    void hideInput() {
        searchBox.hideInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back first closes an open search box and consumes the key; only when it is closed does
        // back reach the base class.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&searchBox.searchOpen()){
            searchBox.toggleSearch();
            handled=true;
        }else{
            handled=super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
