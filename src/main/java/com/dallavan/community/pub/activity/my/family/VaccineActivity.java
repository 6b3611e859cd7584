/*
 * Shows a child's vaccination schedule, fetched from the server, as a grouped list with floating
 * group headers and every group expanded. onCreate reads the name, age in months and birth time
 * from the intent, builds the views, then starts GetDataTask, which calls the vaccines endpoint
 * with the logged-in user's id and sn. On success the task builds a VaccineAdapter, expands every
 * group and scrolls to the first group whose target age is not yet passed; otherwise it shows the
 * empty or error layout. The adapter compares each vaccine's target age with monthCount to mark it
 * completed or show its due date, and tapping a row opens its detail screen.
 */
package com.dallavan.community.pub.activity.my.family;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.implement.VaccineInfo;
import com.dallavan.community.pub.model.app.implement.VaccineInfoList;
import com.dallavan.community.pub.util.DateUtil;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VaccineActivity extends BaseActivity {

	ProgressBar emptyProgress;
	FloatingGroupExpandableListView expandableListView;
	VaccineAdapter adapter;
	/**
	 * Current load task; it is replaced on each retry and handed to AsyncTaskUtil.cancelTask in
	 * onDestroy.
	 */
	GetDataTask task;
	String realname;
	/**
	 * Child's age in whole months from the intent, default 0; every completed-versus-due decision
	 * and the initial scroll position compare against it.
	 */
	int monthCount;
	/**
	 * Birth time in epoch milliseconds from the intent, default 0; a due date is this instant plus
	 * the vaccine's target months.
	 */
	long birthdate;
	ArrayList<VaccineInfoList> dataList;
	int postion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_grouplist);
		realname = getIntent().getStringExtra("realname");
		monthCount = getIntent().getIntExtra("monthCount", 0);
		birthdate = getIntent().getLongExtra("birthdate", 0);
		// Views are found before the task starts because onPreExecute and onPostExecute use the
		// layout and the list.
		findView();
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(realname);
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
		emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
		expandableListView = (FloatingGroupExpandableListView) findViewById(R.id.floatinggroup);
		// The empty layout wraps the list so the loading, empty and error states shown by the task
		// can replace it; its error button reruns the load.
		mEmptyLayout = new EmptyLayout(baseContext, expandableListView);
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
		expandableListView.setGroupIndicator(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A new task is created because an AsyncTask instance can be executed only once.
			task = new GetDataTask();
			task.execute();
		}
	};

	/**
	 * Groups are VaccineInfoList entries labelled by a target age string, and children are their
	 * VaccineInfo items; a null list keeps the initial empty list, so the group count is 0.
	 */
	class VaccineAdapter extends BaseExpandableListAdapter {
		ArrayList<VaccineInfoList> dataList = new ArrayList<VaccineInfoList>();
		Context context;
		LayoutInflater mLayoutInflater;

		public VaccineAdapter(Context context, ArrayList<VaccineInfoList> list) {
			this.context = context;
			this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (list != null) {
				this.dataList = list;
			}
		}

		// index of the first group whose target age is not yet passed
		public int getPostion() {
			// Example: monthCount 5 with group targets of 0, 1, 2, 4 and 6 months returns 4; if
			// every target is already passed, or the list is empty, it returns 0.
			if (dataList != null && dataList.size() > 0) {
				int i = 0;
				for (VaccineInfoList vo : dataList) {
					if (monthCount <= getMonth(vo.target)) {
						return i;
					}
					i++;
				}
			}
			return 0;
		}

		@Override
		public VaccineInfo getChild(int groupPosition, int childPosition) {
			return dataList.get(groupPosition).list.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.myfamily_vaccine_listitem, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.must = (TextView) convertView.findViewById(R.id.must);
				holder.meno = (TextView) convertView.findViewById(R.id.meno);
				holder.free = (TextView) convertView.findViewById(R.id.free);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			holder.name.setText(StringUtil.getTextLimit(getChild(groupPosition, childPosition).name, 10));
			holder.must.setText(getMust(getChild(groupPosition, childPosition).must));
			// A vaccine counts as completed only when the child is strictly older than its target
			// month; at exactly the target month it still shows a due date in orange.
			int m = getMonth(getChild(groupPosition, childPosition).target);
			if (monthCount > m) {
				holder.must.setBackgroundResource(R.drawable.gray_corners_n);
				holder.time.setText("已完成");
				holder.time.setTextColor(context.getResources().getColor(R.color.gray_text));
			} else {
				holder.must.setBackgroundResource(R.drawable.orange_corners_n);
				holder.time.setText(getMyMonth(birthdate, m));
				holder.time.setTextColor(context.getResources().getColor(R.color.orange));
			}
			holder.free.setText(getFree(getChild(groupPosition, childPosition).free));
			holder.meno.setText(getChild(groupPosition, childPosition).prophylactic);
			holder.count.setText(getCount(getChild(groupPosition, childPosition).count, getChild(groupPosition, childPosition).current));
			// The listener is set again on every bind because a recycled row would otherwise keep
			// the positions of the row it last showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(baseContext, VaccineInfoActivity.class);
					intent.putExtra("data", adapter.getChild(groupPosition, childPosition));
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Uses the activity-wide cal, overwriting its time on each call; a 6-month target returns
		 * the birth date moved forward six months, formatted as yyyy-MM-dd.
		 */
		public String getMyMonth(long birthdate, int month) {
			cal.setTime(new Date(birthdate));
			cal.add(Calendar.MONTH, month);
			return DateUtil.getDateTime("yyyy-MM-dd", cal.getTimeInMillis());
		}

		/**
		 * Turns a target label into months: the exact within-24-hours label is 0, a 月龄 suffix is
		 * read as months, and anything else has 岁龄 removed and is multiplied by 12, so 6月龄 gives 6
		 * and 2岁龄 gives 24. Any other format makes Integer.valueOf throw NumberFormatException,
		 * and a null target throws NullPointerException.
		 */
		public int getMonth(String target) {
			if ("出生24小时内".equals(target)) {
				return 0;
			} else {
				if (target.indexOf("月龄") != -1) {
					return Integer.valueOf(target.replace("月龄", ""));
				} else {
					return Integer.valueOf(target.replace("岁龄", "")) * 12;
				}
			}
		}

		/**
		 * Builds the dose label; for example, current 2 and count 3 give 第2剂/共3剂.
		 */
		public String getCount(int count, int current) {
			StringBuffer sb = new StringBuffer();
			sb.append("第").append(current).append("剂/共").append(count).append("剂");
			return sb.toString();
		}

		/**
		 * Codes 1 to 3 each map to a label; any other value yields an empty string.
		 */
		public String getMust(int must) {
			String string = "";
			switch (must) {
				case 1:
					string = "必打";
					break;
				case 2:
					string = "推荐";
					break;
				case 3:
					string = "可选";
					break;
			}
			return string;
		}

		/**
		 * Codes 1 to 3 each map to a label; any other value yields an empty string.
		 */
		public String getFree(int free) {
			String string = "";
			switch (free) {
				case 1:
					string = "免费";
					break;
				case 2:
					string = "收费";
					break;
				case 3:
					string = "免费/收费";
					break;
			}
			return string;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return dataList.get(groupPosition).list.size();
		}

		@Override
		public VaccineInfoList getGroup(int groupPosition) {
			return dataList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return dataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.hos_doclist_groupitem, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.catalog);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(getGroup(groupPosition).target);
			return convertView;
		}

		/**
		 * Ids are plain positions, so they are not stable when the data changes.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public class ChildViewHolder {
			public TextView name;
			public TextView must;
			public TextView meno;
			public TextView free;
			public TextView count;
			public TextView time;
		}

		public class ViewHolder {
			public TextView text;
		}
	}

	/**
	 * Shared by every getMyMonth call; each call sets its time before adding months, so no earlier
	 * result carries over.
	 */
	Calendar cal = Calendar.getInstance();

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<VaccineInfoList>>> {

		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<VaccineInfoList>> doInBackground(Void... arg0) {
			// Runs off the UI thread; the request carries the logged-in user's id and sn as
			// parameters.
			return HttpApi.getInstance().parserArray(VaccineInfoList.class, "auth/appoint/implement/vaccines", new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<VaccineInfoList>> result) {
			super.onPostExecute(result);
			// A statue of 1 means success; a null result or any other status shows the error view,
			// and success with no groups shows the empty view.
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						adapter = new VaccineAdapter(baseContext, result.list);
						WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
						expandableListView.setAdapter(wrapperAdapter);
						// Every group is expanded so the list reads as one continuous schedule
						// under floating headers.
						for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
							expandableListView.expandGroup(i);
						}
						// Scrolls to the first group whose target age the child has not yet
						// passed, using getPostion.
						expandableListView.setSelectedGroup(adapter.getPostion());
					} else {
						showEmptyView();
					}
				} else {
					showErrorView();
				}
			} else {
				showErrorView();
			}
			// The progress bar is hidden on every outcome, including errors and empty results.
			emptyProgress.setVisibility(View.GONE);
		}
	}

}
