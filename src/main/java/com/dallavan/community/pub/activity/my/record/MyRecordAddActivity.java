/*
 * Collects the record fields from the form and posts them in one request. The save action replaces
 * any running AddTask. The task reads every field on the main thread in onPreExecute and sends
 * them in doInBackground. On success it broadcasts home.record so the list screen reloads.
 */
package com.dallavan.community.pub.activity.my.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.diagnosis.DiagnosisRecord;

/**
 * Adds a visit or physical-exam record; the server checks the fields and answers with a message
 * when one is missing. Done: broadcasts "home.record" and closes.
 */
public class MyRecordAddActivity extends BaseActivity {

	/**
	 * Parallel to NAMES: the view at each index is sent under the name at the same index, so both
	 * arrays need the same order and length.
	 */
	static final int[] FIELDS = {R.id.hosname, R.id.deptname, R.id.doctor, R.id.date, R.id.diagnosis, R.id.sumup, R.id.advice};
	static final String[] NAMES = {"hosname", "deptname", "doctor", "date", "diagnosis", "sumup", "advice"};

	RadioGroup typeGroup;
	AddTask addTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_record_add);
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("添加记录");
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
		actionBar.setRefreshTextView("保存", new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				// An earlier add that is still running is cancelled before a new one starts.
				AsyncTaskUtil.cancelTask(addTask);
				addTask = new AddTask();
				addTask.execute();
			}
		});
		typeGroup = (RadioGroup) findViewById(R.id.typeGroup);
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Exam records also carry the summary and the advice.
				int visibility = checkedId == R.id.type2 ? View.VISIBLE : View.GONE;
				findViewById(R.id.sumup).setVisibility(visibility);
				findViewById(R.id.advice).setVisibility(visibility);
			}
		});
	}

	class AddTask extends AsyncTask<Void, Void, ResultModel<DiagnosisRecord>> {
		/**
		 * Room for the seven fields plus type, id and sn.
		 */
		BsoftNameValuePair[] pairs = new BsoftNameValuePair[FIELDS.length + 3];

		@Override
		protected void onPreExecute() {
			actionBar.startTextRefresh();
			// Views are read here, on the main thread, because doInBackground must not touch them.
			for (int i = 0; i < FIELDS.length; i++) {
				pairs[i] = new BsoftNameValuePair(NAMES[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
			}
			// The type is "2" only when the exam button is checked, and "1" in any other state;
			// hidden summary and advice fields are still read and sent.
			pairs[FIELDS.length] = new BsoftNameValuePair("type", typeGroup.getCheckedRadioButtonId() == R.id.type2 ? "2" : "1");
			pairs[FIELDS.length + 1] = new BsoftNameValuePair("id", loginUser.id);
			pairs[FIELDS.length + 2] = new BsoftNameValuePair("sn", loginUser.sn);
		}

		@Override
		protected ResultModel<DiagnosisRecord> doInBackground(Void... params) {
			return HttpApi.getInstance().parserData(DiagnosisRecord.class, "auth/record/add", pairs);
		}

		@Override
		protected void onPostExecute(ResultModel<DiagnosisRecord> result) {
			actionBar.endTextRefresh();
			if (result.statue == 1) {
				// The broadcast is sent before finish, so the list screen reloads with the new
				// record.
				sendBroadcast(new Intent("com.dallavan.community.pub.home.record"));
				Toast.makeText(baseContext, "添加成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				result.showToast(baseContext);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(addTask);
	}
}
