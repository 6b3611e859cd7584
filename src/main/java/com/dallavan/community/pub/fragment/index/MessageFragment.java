/*
 * Shows the message tab: it inflates a pull-to-refresh list, binds a MessageAdapter to it, and
 * loads the "auth/msg/list" endpoint through GetDataTask. The first startHint registers a receiver
 * for four broadcast actions and starts the first fetch. Those actions update the adapter's
 * counts, hand it a push, or reload. Pull-to-refresh, the error button and the reload broadcast
 * each create a new GetDataTask and store it in getDataTask, so onDestroy cancels only the latest
 * one. findView runs from onActivityCreated and must come before broadcasts or tasks use the
 * adapter or action bar.
 */
package com.dallavan.community.pub.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.view.TipsView;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.MessageAdapter;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.Message;
import com.dallavan.community.pub.push.PushInfo;

import java.util.ArrayList;

/**
 * 信息 fragment
 */
public class MessageFragment extends BaseFragment {
	boolean firstLoad = false;

	ProgressBar emptyProgress;
	MessageAdapter adapter;
	ListView listView;
	TipsView tipsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.base_ultralist, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
	}

	/**
	 * The adapter is given this fragment in findView, so notifying it lets rows be rebuilt against
	 * the new tips view; before findView the adapter is null and nothing is redrawn.
	 */
	public void setTipsView(TipsView tipsView) {
		this.tipsView = tipsView;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public TipsView getTipsView() {
		return tipsView;
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public void startHint() {
		// isLoaded makes the receiver registration and the first fetch happen once, however often
		// the tab is shown.
		if (!isLoaded) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dallavan.community.pub.message.count");
			filter.addAction("com.dallavan.community.pub.message.count.clear");
			filter.addAction("com.dallavan.community.pub.push.message");
			filter.addAction("com.dallavan.community.pub.message.home");
			AppApplication.registerAppReceiver(baseContext, broadcastReceiver, filter);

			getDataTask = new GetDataTask();
			getDataTask.execute();
			isLoaded = true;
		}
	}

	@Override
	public void endHint() {

	}

	public void findView() {
		findActionBar();
		actionBar.setTitle("消息");
		emptyProgress = (ProgressBar) mainView.findViewById(R.id.emptyProgress);
		// The adapter receives this fragment, whose getTipsView and getListView expose its views.
		adapter = new MessageAdapter(baseContext, this);
		listView = (ListView) mainView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		mEmptyLayout = new EmptyLayout(baseContext, listView);
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
		initPtrFrameLayout(mainView);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dallavan.community.pub.message.count".equals(intent.getAction())) {
				// A missing "kinds" extra yields -1, so only intents carrying a non-negative kind
				// change the adapter's count.
				int kinds = intent.getIntExtra("kinds", -1);
				if (kinds > -1) {
					adapter.changeCount(kinds);
				}
			} else if ("com.dallavan.community.pub.message.count.clear".equals(intent.getAction())) {
				adapter.clearCount();
			} else if ("com.dallavan.community.pub.push.message".equals(intent.getAction())) {
				// A missing extra gives null and is ignored.
				PushInfo pushInfo = (PushInfo) intent.getSerializableExtra("pushInfo");
				if (pushInfo != null)
					adapter.doPush(pushInfo);
			} else if ("com.dallavan.community.pub.message.home".equals(intent.getAction())) {
				getDataTask = new GetDataTask();
				getDataTask.execute();
			}
		}
	};

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	};

	@Override
	public void onRefresh() {
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
		// Unregisters only while isReceiver is set, then nulls the field so a repeated onDestroy
		// skips this block.
		if (broadcastReceiver != null && isReceiver) {
			baseContext.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	GetDataTask getDataTask;

	/**
	 * Fetches the list off the UI thread with the logged-in user's id and sn; the pre- and
	 * post-execute steps run on the UI thread to toggle the title spinner and the loading, empty
	 * or error views.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<Message>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<Message>> doInBackground(Void... params) {
			return HttpApi.getInstance().parserArray(Message.class, "auth/msg/list", new BsoftNameValuePair("id", loginUser.id), new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<Message>> result) {
			super.onPostExecute(result);
			// A null result or a statue other than 1 shows the error view, statue 1 with a null or
			// empty list shows the empty view, and only a non-empty list reaches the adapter.
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						adapter.addData(result.list);
						firstLoad = true;
					} else {
						showEmptyView();
					}
				} else {
					showErrorView();
				}
			} else {
				showErrorView();
			}
			// Runs after every outcome so the title spinner and the pull-to-refresh header stop
			// even after a failure.
			actionBar.endTitleRefresh();
			frame.refreshComplete();
		}
	}

}
