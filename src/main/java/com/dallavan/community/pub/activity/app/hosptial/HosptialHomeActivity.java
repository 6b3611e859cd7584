/*
 * Shows one hospital's title, address and HTML introduction. The record comes either ready-made
 * from the launching intent's "vo" extra or, when that extra is absent, from the "auth/hos/detail"
 * request, which sends the "id" extra and the logged-in user's id and sn. onCreate binds views
 * first, then either renders straight away with setView or starts GetDataTask, whose success path
 * stores the result in vo and then calls setView. Tapping the address row opens MapActivity with
 * the same vo.
 */
package com.dallavan.community.pub.activity.app.hosptial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.seek.MapActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.HosVo;

public class HosptialHomeActivity extends BaseActivity {
	TextView introduce;
	LinearLayout addressLayout;
	/**
	 * Defaults to 0 when the intent has no "id" extra, and is only sent as the request's oid
	 * parameter.
	 */
	long id;
	/**
	 * Stays null when vo arrived with the intent, so onDestroy may hand null to cancelTask.
	 */
	GetDataTask task;
	/**
	 * Read by setView, the map click handler and the task. setView dereferences it, so it must be
	 * non-null before that call.
	 */
	HosVo vo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_home);
		id = getIntent().getLongExtra("id", 0);
		vo = (HosVo) getIntent().getSerializableExtra("vo");
		// Must run before either branch, because both setView and the task's onPreExecute write to
		// introduce.
		findView();
		if (vo == null) {
			task = new GetDataTask();
			task.execute();
		} else {
			setView();
		}
	}

	@Override
	public void findView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
		introduce = (TextView) findViewById(R.id.introduce);
	}

	void setView() {
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HosptialHomeActivity.this,
						MapActivity.class);
				intent.putExtra("vo", vo);
				startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.title)).setText(vo.title);
		((TextView) findViewById(R.id.address)).setText(vo.address);
		// A null or empty introduction shows a fixed placeholder, and only a non-empty one is
		// parsed as HTML.
		if (!StringUtil.isEmpty(vo.introduce)) {
			introduce.setText(Html.fromHtml(vo.introduce));
		} else {
			introduce.setText("暂无");
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ResultModel<HosVo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			introduce.setText("加载医院数据中...");
		}

		@Override
		protected ResultModel<HosVo> doInBackground(Void... params) {
			return HttpApi.getInstance().parserData(HosVo.class,
					"auth/hos/detail",
					new BsoftNameValuePair("oid", String.valueOf(id)),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<HosVo> result) {
			super.onPostExecute(result);
			// A null result, a statue other than 1 (which also shows the result's own toast), or
			// statue 1 with null data all end in the same failure text. Only the success path
			// calls setView, so only then is the address click wired.
			if (result != null) {
				if (result.statue == 1) {
					if (result.data != null) {
						vo = result.data;
						setView();
					} else {
						introduce.setText("加载失败");
					}
				} else {
					result.showToast(baseContext);
					introduce.setText("加载失败");
				}
			} else {
				introduce.setText("加载失败");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands the task to AsyncTaskUtil so a pending request's callback is not left running
		// after the screen closes.
		AsyncTaskUtil.cancelTask(task);
	}
}
