/*
 * Lists the user's past consultations page by page, with pull-to-refresh, load-more and a search
 * action. GetDataTask fetches the page given by pageNo. A refresh resets pageNo to 1 and replaces
 * the adapter contents; load-more increments it and appends. Tapping a row opens ConDetailActivity
 * with request code 110, and a 110 result from it reloads the list from page 1.
 */
package com.dallavan.community.pub.activity.app.consult;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.base.BaseFrameActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.consult.ConVo;
import com.dallavan.community.pub.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:历史咨询列表界面
 */

public class ConListActivity extends BaseFrameActivity {

	private ListView mListView;
	private MyAdapter adapter;
	private List<ConVo> dataList = new ArrayList<ConVo>();
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd日\nHH:mm");
	/**
	 * Only the latest task is kept; onDestroy cancels it.
	 */
	GetDataTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_searchbar_nodriver);
		findView();
		mTask = new GetDataTask();
		mTask.execute();
	}

	@Override
	public void onRefresh() {
		// Resetting pageNo makes the next task fetch the first page and replace the list.
		pageNo = 1;
		mTask = new GetDataTask();
		mTask.execute();
	}

	@Override
	protected void onLoadMore() {
		// pageNo is advanced before the request; a failed load-more steps it back.
		pageNo++;
		mTask = new GetDataTask(true);
		mTask.execute();
	}

	@Override
	public boolean isEmpty() {
		// Reads the adapter rather than dataList, because loaded pages go straight into the
		// adapter.
		return adapter.getCount() <= 0;
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("历史咨询");
		actionBar.setBackAction(new BsoftActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}

			@Override
			public void performAction(View view) {
				finish();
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
		mListView = (ListView) findViewById(R.id.listView);
		initPtrFrameLayout();
		adapter = new MyAdapter(this, R.layout.item_con);
		mListView.setAdapter(adapter);
	}

	/**
	 * 搜索
	 */
	public void openSearch() {
		Intent intent = new Intent(baseContext, ConSearchListActivity.class);
		startActivity(intent);
	}

	class MyAdapter extends BaseAdapter<ConVo> {
		public MyAdapter(Context context, int layoutID) {
			super(context, layoutID);
		}

		@Override
		public void initItemView(int position, View convertView,
				ViewGroup parent) {
			final ConVo item = getItem(position);
			TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
			TextView tvState = ViewHolder.get(convertView, R.id.tv_state);
			TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
			View vHint = ViewHolder.get(convertView, R.id.v_hint);

			tvContent.setText(item.advisory);
			// The hint dot stays visible unless readstatus is 1.
			vHint.setVisibility(item.readstatus == 1 ? View.INVISIBLE
					: View.VISIBLE);
			ConVo.State state = item.state();
			tvState.setText(state.text);
			tvState.setBackgroundResource(state.background);
			tvTime.setText(DateUtil.getDateTime(item.advisorydate));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConListActivity.this,
							ConDetailActivity.class);
					intent.putExtra("id", item.id);
					// Request code 110 pairs with onActivityResult, which reloads when the detail
					// screen returns 110 after a close, delete or evaluation.
					startActivityForResult(intent, 110);
				}
			});
		}
	}

	private class GetDataTask extends
			AsyncTask<String, Void, ResultModel<ArrayList<ConVo>>> {

		boolean isLoadMore;

		public GetDataTask(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
		}

		public GetDataTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<ConVo>> doInBackground(
				String... params) {
			// start carries the page number, not an item offset, and length carries the page size.
			return HttpApi.getInstance().parserArray(
					ConVo.class,
					"auth/doctoradvisory/findAdvisoryByUser",
					new BsoftNameValuePair("sn", loginUser.sn),
					new BsoftNameValuePair("start", pageNo + ""),
					new BsoftNameValuePair("length", pageSize + ""));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<ConVo>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.statue == 1) {// success
					// An empty page shows the empty view on a refresh, but on load-more it only
					// ends paging and keeps the rows already shown.
					if (result.list != null && result.list.size() > 0) {
						viewHelper.restore();
						if (!isLoadMore) {
							adapter.set(result.list);
						} else {
							adapter.addAll(result.list);
						}
						int size = result.list.size();
						// More pages are expected while a page comes back full: with pageSize 10,
						// 10 rows keep load-more on and 7 rows turn it off.
						loadMoreContainer.loadMoreFinish(false,
								size >= pageSize);
						adapter.notifyDataSetChanged();
					} else {
						if (!isLoadMore) {
							showEmptyView();
						} else {
							loadMoreContainer.loadMoreFinish(true, false);
						}
					}
				} else {
					String msg = result.message;
					if (StringUtil.isEmpty(msg)) {
						msg = "";
					}
					if (!isLoadMore) {
						showErrorView(msg);
					} else {
						// The failed page is undone so the next load-more asks for the same page
						// again.
						pageNo--;
						loadMoreContainer.loadMoreError(0, msg);
					}
				}
			}
			// refreshComplete runs on every outcome, including a null result.
			frame.refreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(mTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a plain back press, leaves the list as it was.
		if (requestCode == 110) {
			if (resultCode == 110) {
				onRefresh();
			}
		}
	}
}
