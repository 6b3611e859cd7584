/*
 * Edits one profile text field, chosen by the index extra, and saves it to the server. TITLES
 * supplies the screen title and prompts, and FIELDS the parameter name for the value; both are
 * read at the same index. On success the screen broadcasts the index and the new value on the
 * my.info action and closes. On failure it shows the server's message and stays open.
 */
package com.dallavan.community.pub.activity.my.info;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;

/**
 * Edits one text of the profile by "index": 1 the name ("value"), 2 the id number (with
 * "nationality" and "cardtype"), 5 the mobile. Saves it through auth/ainfo/modify and answers by
 * the my.info broadcast with the same index and the new "value".
 */
public class MyInfoSettingActivity extends BaseActivity {
	/**
	 * Only slots 1, 2 and 5 hold text; the sex, address and card screens send their own indices 3,
	 * 6 and 7.
	 */
	static final String[] TITLES = {"", "姓名", "证件号码", "", "", "手机号"};
	static final String[] FIELDS = {"", "realname", "idcard", "", "", "mobile"};

	/**
	 * Read from the intent with 1 as the default, so a launch without the extra edits the name.
	 */
	int index;
	EditText editText;
	SaveTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_setting);
		index = getIntent().getIntExtra("index", 1);
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(TITLES[index]);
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
				String value = editText.getText().toString().trim();
				if (StringUtil.isEmpty(value)) {
					// An empty or blank entry is refused before any request, and the prompt names
					// the field.
					Toast.makeText(baseContext, "请输入" + TITLES[index], Toast.LENGTH_SHORT).show();
					return;
				}
				task = new SaveTask();
				task.execute(value);
			}
		});
		editText = (EditText) findViewById(R.id.et_value);
		editText.setHint("请输入" + TITLES[index]);
		if (index == 5) {
			// The mobile screen gets a phone keypad.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// When the caller passes the current value, it is shown for editing.
		if (getIntent().getStringExtra("value") != null) {
			editText.setText(getIntent().getStringExtra("value"));
		}
	}

	class SaveTask extends AsyncTask<String, Void, ResultModel<NullModel>> {
		String value;

		@Override
		protected void onPreExecute() {
			actionBar.startTextRefresh();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {
			// The value is kept in the task so the broadcast reports exactly the posted text.
			value = params[0];
			// Every save also posts the nationality and card type extras as given, whichever field
			// is being edited.
			return HttpApi.getInstance().parserData(NullModel.class, "auth/ainfo/modify",
					new BsoftNameValuePair(FIELDS[index], value),
					new BsoftNameValuePair("nationality", getIntent().getStringExtra("nationality")),
					new BsoftNameValuePair("cardtype", getIntent().getStringExtra("cardtype")),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			actionBar.endTextRefresh();
			if (result.statue == 1) {
				Toast.makeText(baseContext, "保存成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("com.dallavan.community.pub.my.info");
				// index tells the profile which row to update with the new value.
				intent.putExtra("index", index);
				intent.putExtra("value", value);
				sendBroadcast(intent);
				finish();
			} else {
				result.showToast(baseContext);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}
}
