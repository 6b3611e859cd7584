/*
 * Shows the details of one exam report. It reads a ReportVo from the "vo" extra, shows its item
 * and hospital names at once, then GetDataTask fetches the detail by hospital id and odd number
 * and setView fills the remaining fields. Pulling down from the top reruns the fetch. getValue
 * shows a placeholder for empty or "null" text.
 */
package com.dallavan.community.pub.activity.app.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.pulltorefresh.PullToRefreshScrollView;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.report.ReportDetailVo;
import com.dallavan.community.pub.model.app.report.ReportVo;

/**
 * 功能：检查报告单详情
 */
public class RisReptorActivity extends BaseActivity {
	ReportVo vo;
	GetDataTask task;
	PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_ris);
		// findView reads vo's fields right away, so the screen needs this extra to be present.
		vo = (ReportVo) getIntent().getSerializableExtra("vo");
		findView();
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("检查报告详情");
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
		((TextView) findViewById(R.id.text1)).setText(getValue(vo.itemname));
		((TextView) findViewById(R.id.text3)).setText(getValue(vo.hosname));
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only a pull from the top starts a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(
								baseContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A new task each time, since an AsyncTask instance runs only once.
						task = new GetDataTask();
						task.execute();
					}
				});

	}

	/**
	 * The text10 view is shown only after a detail record has arrived.
	 */
	void setView(ReportDetailVo vo) {
		((TextView) findViewById(R.id.text2)).setText(getValue(vo.orgreport));
		((TextView) findViewById(R.id.text4)).setText(getValue(vo.timecheck));
		((TextView) findViewById(R.id.text5)).setText(getValue(vo.timereport));
		((TextView) findViewById(R.id.text6)).setText(getValue(vo.diagnosis));
		((TextView) findViewById(R.id.text7)).setText(getValue(vo.seeimage));
		((TextView) findViewById(R.id.text8)).setText(getValue(vo.remark));
		((TextView) findViewById(R.id.text9)).setText(getValue(vo.opinion));
		((TextView) findViewById(R.id.text10)).setVisibility(View.VISIBLE);

	}

	/**
	 * Example: "" or " NULL " (trimmed and lowercased to "null") gives the placeholder; any other
	 * text is returned unchanged, untrimmed.
	 */
	public String getValue(String value) {
		return (StringUtil.isEmpty(value) == true
				|| "null".equals(value.trim().toLowerCase()) == true) ? "无"
				: value;
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ResultModel<ReportDetailVo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ReportDetailVo> doInBackground(Void... arg0) {
			// Type "2" matches the type for which ReportActivity opens this screen.
			return HttpApi.getInstance().parserData(ReportDetailVo.class,
					"auth/report/getReportInfo",
					new BsoftNameValuePair("hosid", vo.hosid),
					new BsoftNameValuePair("oddnumber", vo.oddnumber),
					new BsoftNameValuePair("type", "2"),
					new BsoftNameValuePair("sn", loginUser.sn),
					new BsoftNameValuePair("id", loginUser.id));
		}

		@Override
		protected void onPostExecute(ResultModel<ReportDetailVo> result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.statue == 1) {
					if (result.data != null) {
						setView(result.data);
					} else {
						Toast.makeText(baseContext, "数据为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
			// Runs for the first load and for pull refreshes alike, in every branch, so both
			// indicators always stop.
			actionBar.endTitleRefresh();
			mPullRefreshScrollView.onRefreshComplete();
		}
	}
}
