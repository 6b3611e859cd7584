/*
 * Lists the user's reminders of kind 2 in a pull-to-refresh list and lets a long press delete one.
 * The first startHint registers a receiver for the add action and starts GetDataTask, which
 * fetches up to 1000 reminders from auth/remind/list; later reloads come from pulling the list.
 * Reminders broadcast from elsewhere are appended by the receiver. DelTask removes a row at once,
 * calls auth/remind/del, and puts the row back at its old index if the call does not succeed.
 * onDestroy cancels both tasks and unregisters the receiver.
 */
package com.dallavan.community.pub.activity.app.remind;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.BabyRemindAdapter;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.RemindVo;

import java.util.ArrayList;

public class BabyFragment extends BaseFragment {
	PullToRefreshListView mPullRefreshListView;
	ListView listView;
	LayoutInflater mLayoutInflater;
	BabyRemindAdapter adapter;
	DelTask delTask;
	ProgressBar emptyProgress;
	Dialog builder;
	View viewDialog;
	GetDataTask getDataTask;
	/**
	 * Becomes true after the first non-empty successful load; from then on only the pull header
	 * shows progress, not the centered emptyProgress.
	 */
	boolean firstLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in mainView because findView looks up every view through it once onActivityCreated
		// runs.
		mainView = inflater.inflate(R.layout.remind_baby, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLayoutInflater = (LayoutInflater) baseContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// findView needs baseContext and the inflated mainView, so it is deferred until the
		// activity exists.
		findView();
	}

	void findView() {
		emptyProgress = (ProgressBar) mainView.findViewById(R.id.emptyProgress);
		mPullRefreshListView = (PullToRefreshListView) mainView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(baseContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The pull header already shows progress here, so the centered spinner is
						// hidden.
						emptyProgress.setVisibility(View.GONE);
						// Each pull starts a new task without cancelling an earlier one; the field
						// holds only the latest for onDestroy to cancel.
						getDataTask = new GetDataTask();
						getDataTask.execute();
					}
				});
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new BabyRemindAdapter(baseContext);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// A new dialog is built on every long press and shown before its content is set.
				builder = new Dialog(baseContext, R.style.alertDialogTheme);
				builder.show();
				viewDialog = mLayoutInflater.inflate(R.layout.delect_alert,
						null);
				// The dialog is 85% of the screen width, multiplied before dividing so integer
				// math keeps precision: 1080 px gives 1080 * 85 / 100 = 918 px.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						AppApplication.getWidthPixels() * 85 / 100,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				builder.setContentView(viewDialog, layoutParams);

				viewDialog.findViewById(R.id.delect).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// the list's header occupies position 0
								delTask = new DelTask(position - 1, adapter
										.getItem(position - 1));
								delTask.execute();
								builder.dismiss();
							}
						});

				viewDialog.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						});
				// Returning true consumes the long press, so no item click is delivered after it.
				return true;
			}
		});
	}

	@Override
	public void startHint() {
		// isLoaded makes registration and the first fetch happen once, however often the fragment
		// is shown again.
		if (!isLoaded) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dallavan.community.pub.baby.remind.add");
			AppApplication.registerAppReceiver(getActivity(), broadcastReceiver, filter);
			getDataTask = new GetDataTask();
			getDataTask.execute();
			isLoaded = true;
		}
	}

	@Override
	public void endHint() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
		AsyncTaskUtil.cancelTask(delTask);
		// Unregisters only when a receiver is held and the isReceiver flag is set; nulling it
		// afterwards makes a second pass skip this block.
		if (broadcastReceiver != null && isReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dallavan.community.pub.baby.remind.add".equals(intent.getAction())) {
				RemindVo vo = (RemindVo) intent.getSerializableExtra("vo");
				if (vo != null) {
					// Appends the broadcast reminder without a server round trip; an intent
					// without a "vo" extra is ignored.
					adapter.addData(vo);
				}
			}
		}

	};

	/***
	 * 删除提醒
	 */
	class DelTask extends AsyncTask<Void, Object, ResultModel<NullModel>> {
		/**
		 * Index in the adapter at removal time; onPostExecute reinserts vo here if the delete
		 * fails.
		 */
		int postion;
		RemindVo vo;

		public DelTask(int postion, RemindVo vo) {
			this.postion = postion;
			this.vo = vo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Removes the row on the UI thread before the request runs; onPostExecute puts it back
			// when the delete fails.
			adapter.remove(postion);
		}

		@Override
		protected ResultModel<NullModel> doInBackground(Void... params) {

			// Sends the reminder's id and kinds, plus the user's id and session sn.
			return HttpApi.getInstance().parserData(NullModel.class,
					"auth/remind/del",
					new BsoftNameValuePair("rid", vo.id),
					new BsoftNameValuePair("kinds", String.valueOf(vo.kinds)),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			if (result != null) {
				if (result.statue == 1) {
					// On success, sends both actions so receivers elsewhere can refresh.
					baseContext.sendBroadcast(new Intent(
							"com.dallavan.community.pub.home.update"));
					baseContext.sendBroadcast(new Intent(
							"com.dallavan.community.pub.message.home"));
					Toast.makeText(baseContext, "删除成功",
							Toast.LENGTH_SHORT).show();
				} else {
					result.showToast(baseContext);
				}
			}
			// A null result or any statue other than 1 restores the row; a null result does so
			// without a toast.
			if (result == null || result.statue != 1) {
				adapter.add(postion, vo);
			}
		}
	}

	/**
	 * 获取宝宝提醒列表
	 * 
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ResultModel<ArrayList<RemindVo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the centered spinner only until the first successful load.
			if(!firstLoad){
				emptyProgress.setVisibility(View.VISIBLE);
			}
			mPullRefreshListView.setRefreshing();
		}

		@Override
		protected ResultModel<ArrayList<RemindVo>> doInBackground(Void... params) {
			// Fixed start 0 and length 1000 fetch everything in one page, so there is no load-more
			// path.
			return HttpApi.getInstance().parserArray(RemindVo.class,
					"auth/remind/list", new BsoftNameValuePair("kinds", "2"),
					new BsoftNameValuePair("start", "0"),
					new BsoftNameValuePair("length", "1000"),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<RemindVo>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						// Replaces what the adapter holds.
						adapter.addData(result.list);
						firstLoad = true;
					} else {
						Toast.makeText(baseContext, "数据为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "加载失败",
						Toast.LENGTH_SHORT).show();
			}
			// Runs in every branch, so both progress indicators stop even when the request fails.
			emptyProgress.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
		}

	}

}
