/*
 * Edits ten numeric monitoring targets of a MonTarget passed in the intent's "target" extra.
 * onCreate binds the views, fills each EditText from the matching target field and wires the
 * actions. The save action parses every field back into the same target object. Only if all parse
 * does SaveTask send them, together with target.id and the user's sn, to
 * "auth/healthmonitor/targetSave". On a statue of 1, the edited target is posted on the default
 * EventBus. Touching the scroll view hides the soft keyboard and pulls focus away from the inputs.
 */
package com.dallavan.community.pub.activity.app.monitor2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.monitor2.MonTarget;

import org.greenrobot.eventbus.EventBus;

public class BaseInfoSettingActivity extends BaseActivity {

	EditText etSSY;
	EditText etSZY;
	EditText etSSYD;
	EditText etSZYD;
	EditText etKFXT;
	EditText etCHXT;
	EditText etXTD;
	EditText etSG;
	EditText etTZ;
	EditText etBS;
	ScrollView scrollView;

	/**
	 * Mutated in place by readForm. The same object is then sent by SaveTask and posted on
	 * EventBus, so subscribers see the edited values.
	 */
	MonTarget target;
	SaveTask saveTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mon_set);
		// Must be present, because setData dereferences it without a null check.
		target = (MonTarget) getIntent().getSerializableExtra("target");
		findView();
		setData();
		setListener();
	}

	/**
	 * int fields show as plain digits, while double fields always show a decimal, e.g. 6 becomes
	 * "6.0". parseDouble reads that back unchanged, but typing "120.5" into an int field such as
	 * etSSY later fails validation.
	 */
	private void setData() {
		etSSY.setText(String.valueOf(target.sbp));
		etSZY.setText(String.valueOf(target.dbp));
		etSSYD.setText(String.valueOf(target.minsdp));
		etSZYD.setText(String.valueOf(target.mindbp));
		etKFXT.setText(String.valueOf(target.midsugar));
		etCHXT.setText(String.valueOf(target.maxsugar));
		etXTD.setText(String.valueOf(target.minsugar));
		etSG.setText(String.valueOf(target.height));
		etTZ.setText(String.valueOf(target.weight));
		etBS.setText(String.valueOf(target.step));
	}

	private void setListener() {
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
		// Returns 0 for the drawable, so the action is shown as the given text rather than an
		// icon.
		actionBar.setRefreshTextView("保存", new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				// A save request starts only when every field parses. Otherwise only a toast is
				// shown and nothing is sent.
				if (validate()) {
					saveTask = new SaveTask();
					saveTask.execute();
				} else {
					Toast.makeText(application, "输入有误", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false after hiding the keyboard, so the scroll view still handles the
				// touch and keeps scrolling.
				hideKeyboard();
				return false;
			}
		});
	}

	/**
	 * All ten fields are required and must parse (readForm), so this check runs before each save.
	 */
	private boolean validate() {
		try {
			readForm();
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void hideKeyboard() {
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							0);
		}
		// Moving focus onto the scroll view takes it off the EditText that was being edited.
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.requestFocus();
	}

	@Override
	public void findView() {
		// Must come before setTitle, which uses the actionBar field that findActionBar sets.
		findActionBar();
		actionBar.setTitle("目标设定");
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		etSSY = (EditText) findViewById(R.id.et_ssy);
		etSZY = (EditText) findViewById(R.id.et_szy);
		etSSYD = (EditText) findViewById(R.id.et_ssyd);
		etSZYD = (EditText) findViewById(R.id.et_szyd);
		etKFXT = (EditText) findViewById(R.id.et_kfxt);
		etCHXT = (EditText) findViewById(R.id.et_chxt);
		etXTD = (EditText) findViewById(R.id.et_xtd);
		etSG = (EditText) findViewById(R.id.et_sg);
		etTZ = (EditText) findViewById(R.id.et_tz);
		etBS = (EditText) findViewById(R.id.et_bs);
	}

	/**
	 * Assigns in form order and stops at the first field that fails to parse, leaving later target
	 * fields unchanged.
	 */
	private void readForm() {
		target.sbp = Integer.parseInt(etSSY.getText().toString());
		target.dbp = Integer.parseInt(etSZY.getText().toString());
		target.minsdp = Integer.parseInt(etSSYD.getText().toString());
		target.mindbp = Integer.parseInt(etSZYD.getText().toString());
		target.midsugar = Double.parseDouble(etKFXT.getText().toString());
		target.maxsugar = Double.parseDouble(etCHXT.getText().toString());
		target.minsugar = Double.parseDouble(etXTD.getText().toString());
		target.height = Integer.parseInt(etSG.getText().toString());
		target.weight = Double.parseDouble(etTZ.getText().toString());
		target.step = Integer.parseInt(etBS.getText().toString());
	}

	private class SaveTask extends
			AsyncTask<String, Object, ResultModel<NullModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with endTextRefresh in onPostExecute, which runs on every outcome, so the
			// save indicator is always stopped.
			actionBar.startTextRefresh();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {
			// Sends the values readForm stored in target, not the current text of the inputs.
			// Double fields go out in Java's String.valueOf form, e.g. 6.0 becomes "6.0".
			return HttpApi.getInstance().parserData(NullModel.class,
					"auth/healthmonitor/targetSave",
					new BsoftNameValuePair("sbp", String.valueOf(target.sbp)),
					new BsoftNameValuePair("dbp", String.valueOf(target.dbp)),
					new BsoftNameValuePair("minsdp",
							String.valueOf(target.minsdp)),
					new BsoftNameValuePair("mindbp",
							String.valueOf(target.mindbp)),
					new BsoftNameValuePair("midsugar",
							String.valueOf(target.midsugar)),
					new BsoftNameValuePair("maxsugar",
							String.valueOf(target.maxsugar)),
					new BsoftNameValuePair("minsugar",
							String.valueOf(target.minsugar)),
					new BsoftNameValuePair("height",
							String.valueOf(target.height)),
					new BsoftNameValuePair("weight",
							String.valueOf(target.weight)),
					new BsoftNameValuePair("step", String.valueOf(target.step)),
					new BsoftNameValuePair("id", String.valueOf(target.id)),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			if (result != null) {
				if (result.statue == 1) {
					if (result.data != null) {

					}
					Toast.makeText(application, "保存成功", Toast.LENGTH_SHORT)
							.show();
					// Only a statue of 1 reaches this post, so listeners never receive a target
					// that the server rejected.
					EventBus.getDefault().post(target);
				} else {
					result.showToast(baseContext);
				}
			} else {
				// A null result shows its own message asking the user to check the entered values.
				Toast.makeText(baseContext, "请检查你输入的值是否正确",
						Toast.LENGTH_SHORT).show();
			}
			actionBar.endTextRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// saveTask is null if no save was started, so cancelTask may receive null.
		AsyncTaskUtil.cancelTask(saveTask);
	}
}
