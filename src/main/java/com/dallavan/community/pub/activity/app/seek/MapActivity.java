/*
 * Resolves a hospital id, fetches the hospital's details in a background task, and fills name,
 * address and longitude/latitude text when the answer arrives. The LoadViewHelper around
 * R.id.loadLay shows the loading and error states. A tap on it starts a new task, since an
 * AsyncTask runs only once.
 */
package com.dallavan.community.pub.activity.app.seek;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.HosVo;

/**
 * Where a hospital is: name, address and coordinates of the hospital of extra "vo" (HosVo) or
 * "oid" (its id, String or Long), from auth/hos/detail. No map is drawn.
 */
public class MapActivity extends BaseActivity {

	String oid;
	GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		HosVo vo = (HosVo) getIntent().getSerializableExtra("vo");
		// A "vo" extra wins; otherwise "oid" is turned into text, so a Long 42 becomes "42". With
		// no extras at all getExtras() is null and this throws, and with extras but no "oid" the
		// id becomes the text "null".
		oid = vo != null ? vo.id : String.valueOf(getIntent().getExtras().get("oid"));
		findView();
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("医院位置");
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
		viewHelper = new LoadViewHelper(findViewById(R.id.loadLay));
		viewHelper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry replaces the field, so onDestroy cancels the newest task.
				getDataTask = new GetDataTask();
				getDataTask.execute();
			}
		});
	}

	class GetDataTask extends AsyncTask<Void, Void, ResultModel<HosVo>> {
		@Override
		protected void onPreExecute() {
			showLoadingView();
		}

		@Override
		protected ResultModel<HosVo> doInBackground(Void... params) {
			return HttpApi.getInstance().parserData(HosVo.class, "auth/hos/detail",
					new BsoftNameValuePair("oid", oid),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<HosVo> result) {
			// A success with no data also falls through to the error view.
			if (result.statue == 1 && result.data != null) {
				viewHelper.restore();
				((TextView) findViewById(R.id.name)).setText(result.data.title);
				((TextView) findViewById(R.id.address)).setText("地址：" + result.data.address);
				((TextView) findViewById(R.id.location)).setText("经纬度：" + result.data.longitude + ", " + result.data.latitude);
			} else {
				showErrorView();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the running lookup so its callback does not touch this activity's views after it
		// is destroyed.
		AsyncTaskUtil.cancelTask(getDataTask);
	}
}
