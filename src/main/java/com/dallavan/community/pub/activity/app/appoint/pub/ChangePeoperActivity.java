/*
 * Lets the user pick the patient from their family members, loaded from "auth/family/list" with
 * the user's id and sn. Each row shows an avatar, the name and a coloured relation tag, plus a
 * check mark on the current pick. Tapping a row returns that member as the result and closes the
 * screen. onCreate and onRefresh each start a new GetDataTask held in task, and onDestroy cancels
 * the task held there.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.my.MyFamilyVo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 选择就诊人：本人及家庭成员（"vo" 为当前所选，null 即本人），选中后以 "data" 返回 RESULT_OK
 */
public class ChangePeoperActivity extends BaseListActivity {
	GetDataTask task;
	PeopleAdapter adapter;
	MyFamilyVo current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ultralist);
		// current may be null, and then the member with relation "0" is shown as checked.
		current = (MyFamilyVo) getIntent().getSerializableExtra("vo");
		findView();
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("选择就诊人");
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
		adapter = new PeopleAdapter();
		initListView(adapter);
	}

	@Override
	public void onRefresh() {
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}

	class PeopleAdapter extends BaseAdapter<MyFamilyVo> {
		PeopleAdapter() {
			super(baseContext, R.layout.pubappoint_change_people_item);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			final MyFamilyVo item = getItem(position);
			((SimpleDraweeView) convertView.findViewById(R.id.header)).setImageURI(Uri.parse(
					!StringUtil.isEmpty(item.header) ? item.header : "res:///" + R.drawable.default_header));
			((TextView) convertView.findViewById(R.id.name)).setText(item.realname);
			TextView relation = (TextView) convertView.findViewById(R.id.relation);
			relation.setText(ModelCache.getInstance().getRelationName(item.relation));
			// Relation "0" gets the green tag and every other relation the orange one. The tag
			// text comes from ModelCache's relation names.
			relation.setBackgroundResource("0".equals(item.relation) ? R.drawable.myfamily_green_corners
					: R.drawable.myfamily_orange_corners);
			// When a member was passed in, MyFamilyVo.equals decides which row is checked, so that
			// equals must match the same member across separate loads.
			boolean checked = current == null ? "0".equals(item.relation) : current.equals(item);
			// INVISIBLE keeps the mark's space in unchecked rows, so the rows stay aligned.
			convertView.findViewById(R.id.check).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// item is final so the listener keeps this row's member. The caller reads it
					// back under "data".
					intent.putExtra("data", item);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MyFamilyVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<MyFamilyVo>> doInBackground(Void... params) {
			return HttpApi.getInstance().parserArray(MyFamilyVo.class, "auth/family/list",
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<MyFamilyVo>> result) {
			super.onPostExecute(result);
			if (result.statue == 1) {
				// A successful status with a null or empty list clears the adapter and shows the
				// empty view. A failed status shows the error view and keeps whatever rows were
				// already listed.
				if (result.list != null && result.list.size() > 0) {
					viewHelper.restore();
					adapter.set(result.list);
					adapter.notifyDataSetChanged();
				} else {
					adapter.set(null);
					adapter.notifyDataSetChanged();
					showEmptyView();
				}
			} else {
				showErrorView();
			}
			// These two calls run on every outcome and pair with startTitleRefresh in
			// onPreExecute.
			actionBar.endTitleRefresh();
			frame.refreshComplete();
		}
	}
}
