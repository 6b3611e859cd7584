/*
 * Lists up to 100 messages of the kind given by extra "vo", loaded by a background task that
 * onRefresh restarts. After each successful load it broadcasts the kind on message.count and an
 * empty home.update intent, so other screens can refresh their counts. A failed load only shows
 * the error.
 */
package com.dallavan.community.pub.activity.message;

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
import com.dallavan.community.pub.model.Message;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;

/**
 * The messages of the kind in extra "vo". Loading them marks them read, so the message list and
 * the home screen are told to update their counts.
 */
public class MessageDetailActivity extends BaseListActivity {

	Message vo;
	DetailAdapter adapter;
	GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_nodriver);
		vo = (Message) getIntent().getSerializableExtra("vo");
		// findView must run first, because the task's result handler uses the adapter created
		// there.
		findView();
		onRefresh();
	}

	@Override
	public void findView() {
		findActionBar();
		// vo must be non-null, since its name becomes the title.
		actionBar.setTitle(vo.name);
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
		adapter = new DetailAdapter();
		initListView(adapter);
	}

	class DetailAdapter extends BaseAdapter<Message> {
		DetailAdapter() {
			super(baseContext, R.layout.message_detail_item);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			Message item = getItem(position);
			((TextView) ViewHolder.get(convertView, R.id.title)).setText(item.title);
			((TextView) ViewHolder.get(convertView, R.id.date)).setText(DateUtil.getDateTime(item.createdate));
			((TextView) ViewHolder.get(convertView, R.id.content)).setText(item.content);
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<Message>>> {
		@Override
		protected void onPreExecute() {
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<Message>> doInBackground(Void... params) {
			// kinds selects the message type; a single page from 1 with at most 100 messages is
			// fetched.
			return HttpApi.getInstance().parserArray(Message.class, "auth/msg/detail",
					new BsoftNameValuePair("kinds", String.valueOf(vo.kinds)),
					new BsoftNameValuePair("start", "1"),
					new BsoftNameValuePair("length", "100"),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<Message>> result) {
			if (result.statue == 1) {
				adapter.set(result.list);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					viewHelper.restore();
				} else {
					showEmptyView();
				}
				Intent intent = new Intent("com.dallavan.community.pub.message.count");
				// These broadcasts go out only on success and carry the kind, so a receiver can
				// tell which count to change.
				intent.putExtra("kinds", vo.kinds);
				sendBroadcast(intent);
				sendBroadcast(new Intent("com.dallavan.community.pub.home.update"));
			} else {
				showErrorView();
			}
			// Runs on both branches to end any pull-to-refresh animation.
			frame.refreshComplete();
		}
	}

	@Override
	public void onRefresh() {
		// A previous load is cancelled before the next starts, and getDataTask then points to the
		// newest task, which onDestroy cancels.
		AsyncTaskUtil.cancelTask(getDataTask);
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
	}
}
