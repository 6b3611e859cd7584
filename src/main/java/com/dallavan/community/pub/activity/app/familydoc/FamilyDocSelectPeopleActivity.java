/*
 * Loads the logged-in user's family members from auth/family/list into a two-line list, then on a
 * tap asks auth/sign/getResidentByIdcard about that member before opening FamilyDocSignActivity.
 * onCreate builds the views first and only then calls onRefresh, so the adapter exists before the
 * first load fills it. Both tasks are kept in fields, so a new tap can replace a running lookup
 * and onDestroy can cancel both.
 */
package com.dallavan.community.pub.activity.app.familydoc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.app.familydoc.ResidentVo;
import com.dallavan.community.pub.model.my.MyFamilyVo;

import java.util.ArrayList;

/**
 * Picks the family member to sign with a family doctor: the signing form (FamilyDocSignActivity),
 * in its view-signing mode for one already signed.
 */
public class FamilyDocSelectPeopleActivity extends BaseListActivity {
	BaseAdapter<MyFamilyVo> adapter;
	/**
	 * The latest list load; a refresh replaces it with a new task, because an AsyncTask instance
	 * runs only once.
	 */
	GetDataTask getDataTask;
	/**
	 * The lookup for the most recent tap; a later tap replaces it.
	 */
	SignTask signTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist_nodriver);
		findView();
		onRefresh();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("选择签约成员");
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
		// Each row shows name plus relation name on the first line and the ID card number on the
		// second.
		adapter = new BaseAdapter<MyFamilyVo>(baseContext, android.R.layout.simple_list_item_2) {
			@Override
			public void initItemView(int position, View convertView, ViewGroup parent) {
				MyFamilyVo vo = getItem(position);
				((TextView) ViewHolder.get(convertView, android.R.id.text1)).setText(vo.realname + "  "
						+ ModelCache.getInstance().getRelationName(vo.relation));
				((TextView) ViewHolder.get(convertView, android.R.id.text2)).setText(vo.idcard);
			}
		};
		initListView(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands any earlier lookup to AsyncTaskUtil.cancelTask before starting one for
				// this row, so quick taps on two rows do not both open the form.
				AsyncTaskUtil.cancelTask(signTask);
				signTask = new SignTask(position);
				signTask.execute();
			}
		});
	}

	@Override
	public void onRefresh() {
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MyFamilyVo>>> {
		@Override
		protected void onPreExecute() {
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<MyFamilyVo>> doInBackground(Void... params) {
			return HttpApi.getInstance().parserArray(MyFamilyVo.class, "auth/family/list",
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<MyFamilyVo>> result) {
			// A statue of 1 is success; any other value shows the server's message in the error
			// view.
			if (result.statue == 1) {
				adapter.set(result.list);
				adapter.notifyDataSetChanged();
				// Checked after the new list is set, so a successful load with no members shows
				// the empty view rather than a blank list.
				if (isEmpty()) {
					showEmptyView();
				} else {
					viewHelper.restore();
				}
			} else {
				showErrorView(result.message);
			}
			// Runs after both outcomes, so the pull-to-refresh frame always ends its refresh.
			frame.refreshComplete();
		}
	}

	/** Looks up the member's signing, then opens the form to view it or to apply. */
	class SignTask extends AsyncTask<Void, Void, ResultModel<ResidentVo>> {
		int position;
		MyFamilyVo vo;

		SignTask(int position) {
			this.position = position;
			// The member is read in the constructor on the UI thread, so doInBackground sends that
			// captured member's card fields even if the list is reloaded meanwhile.
			vo = adapter.getItem(position);
		}

		@Override
		protected void onPreExecute() {
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ResidentVo> doInBackground(Void... params) {
			return HttpApi.getInstance().parserData(ResidentVo.class, "auth/sign/getResidentByIdcard",
					new BsoftNameValuePair("nationality", vo.nationality),
					new BsoftNameValuePair("cardtype", vo.cardtype),
					new BsoftNameValuePair("idcard", vo.idcard),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ResidentVo> result) {
			actionBar.endTitleRefresh();
			// On failure the server message is toasted and no screen opens.
			if (result.statue != 1) {
				result.showToast(baseContext);
			} else {
				Intent intent = new Intent(baseContext, FamilyDocSignActivity.class);
				intent.putExtra("vo", vo);
				intent.putExtra("index", position);
				// True when the server returned resident data for this ID card; a success with no
				// data sends false.
				intent.putExtra("flag", result.data != null);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled so neither callback touches the views after the screen is gone.
		AsyncTaskUtil.cancelTask(getDataTask);
		AsyncTaskUtil.cancelTask(signTask);
	}
}
