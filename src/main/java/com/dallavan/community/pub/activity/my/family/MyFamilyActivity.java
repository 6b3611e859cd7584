/*
 * Lists the user's family members. onCreate fills the list through GetDataTask and registers a
 * receiver, so add, edit and activate broadcasts update the adapter without a reload. The action
 * bar's add button opens MyFamilyAddActivity. del asks for confirmation and runs DelTask, which on
 * success removes the rows with the matching id. Pull-to-refresh runs GetDataTask again through
 * onRefresh, and onDestroy cancels both tasks and unregisters the receiver.
 */
package com.dallavan.community.pub.activity.my.family;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.MyFamilyAdapter;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.MyFamilyVo;

import java.util.ArrayList;

public class MyFamilyActivity extends BaseListActivity {

	MyFamilyAdapter adapter;

	GetDataTask getDataTask;
	DelTask delTask;

	boolean firstLoad = false;
	public LayoutInflater mLayoutInflater;

	Dialog builder;
	View viewDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_nodriver);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findView();
		setClick();
		getDataTask = new GetDataTask();
		getDataTask.execute();
		
		/** 注册广播 **/
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dallavan.community.pub.my.family.add");
		intentFilter.addAction("com.dallavan.community.pub.my.family.edit");
		intentFilter.addAction("com.dallavan.community.pub.my.family.activate");
		// The receiver stays registered until onDestroy unregisters it.
		AppApplication.registerAppReceiver(this, broadcastReceiver, intentFilter);
	}

	void setClick() {

	}

	public void findView() {
		findActionBar();
		actionBar.setTitle("家庭管理");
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
				Intent intent = new Intent(baseContext,
						MyFamilyAddActivity.class);
				startActivity(intent);
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_add;
			}
		});
		adapter = new MyFamilyAdapter(this);
		initListView(adapter);
	}

	/**
	 * Builds a new confirmation dialog on each call, 85 percent of the screen width (a 1080 px
	 * screen gives 918 px). Confirming starts DelTask for id and closes the dialog; cancelling
	 * only closes it.
	 */
	public void del(final int postion, final String id) {
		builder = new Dialog(baseContext,
				R.style.alertDialogTheme);
		builder.show();
		viewDialog = mLayoutInflater.inflate(R.layout.delect_alert,
				null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				AppApplication.getWidthPixels()
						* 85 / 100,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog,
				layoutParams);
		((TextView)viewDialog.findViewById(R.id.msg)).setText("请确认是否删除该家庭成员?");
		viewDialog.findViewById(R.id.delect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Replaces the previous delTask, so onDestroy can cancel only the most recent
				// deletion.
				delTask = new DelTask(postion, id);
				delTask.execute();
				builder.dismiss();
			}
		});
		viewDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});
	}

	/**
	 * Shows the loading view and fetches the member list for the logged-in user. A non-empty
	 * result restores the list and appends the rows. No rows shows the empty view, and a null
	 * result or a status other than 1 shows the error view. The pull-to-refresh frame is completed
	 * in every case.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ResultModel<ArrayList<MyFamilyVo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<MyFamilyVo>> doInBackground(
				Void... params) {
			return HttpApi.getInstance().parserArray(MyFamilyVo.class,
					"auth/family/list",
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<MyFamilyVo>> result) {
			super.onPostExecute(result);
			if (null != result) {
				if (result.statue == 1) {
					if (null != result.list && result.list.size() > 0) {
						viewHelper.restore();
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
			frame.refreshComplete();
		}
	}

	private class DelTask extends
			AsyncTask<Void, Void, ResultModel<ArrayList<MyFamilyVo>>> {

		int postion;
		String id;

		public DelTask(int postion, String id) {
			this.postion = postion;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<MyFamilyVo>> doInBackground(
				Void... params) {
			return HttpApi.getInstance().parserArray(MyFamilyVo.class,
					"auth/family/delete", new BsoftNameValuePair("fid", id),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<MyFamilyVo>> result) {
			// The spinner is stopped before the outcome is checked, so it ends on success and
			// failure alike.
			actionBar.endTitleRefresh();
			super.onPostExecute(result);
			if (null != result) {
				if (result.statue == 1) {
					// Found by id: another deletion may have finished first and moved the rows.
					for (int i = 0; i < adapter.getCount(); i++) {
						if (id.equals(adapter.getItem(i).id)) {
							adapter.remove(i);
						}
					}
					Toast.makeText(baseContext, "删除成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// A status other than 1 shows the server's own message, while a null result
					// below falls back to a generic failure toast.
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "删除失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resets the base list's page counter before reloading.
		pageNo = 1;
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
		AsyncTaskUtil.cancelTask(delTask);
		// Set to null after unregistering, so a second pass through onDestroy skips the call.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Add and edit carry the member in the serializable extra vo and are ignored if it is
			// missing or of another type. Activate carries a row index and is ignored when it
			// falls outside 0 to count minus 1, including the default of -1 when the extra is
			// absent.
			if ("com.dallavan.community.pub.my.family.add".equals(intent.getAction())) {
				Object extra = intent.getSerializableExtra("vo");
				if (extra instanceof MyFamilyVo) {
					adapter.addData((MyFamilyVo) extra);
				}
			} else if ("com.dallavan.community.pub.my.family.edit".equals(intent.getAction())) {
				Object extra = intent.getSerializableExtra("vo");
				if (extra instanceof MyFamilyVo) {
					adapter.updateData((MyFamilyVo) extra);
				}
			} else if ("com.dallavan.community.pub.my.family.activate".equals(intent.getAction())) {
				int index = intent.getIntExtra("index", -1);
				if (index >= 0 && index < adapter.getCount()) {
					adapter.activate(index);
				}
			}
		}
	};
}
