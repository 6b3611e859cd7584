package com.dallavan.community.pub.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.TPreferences;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.LoginUser;

import java.util.UUID;

/**
 * Signs in with mobile and password: the answer's data is the user plus its "token". Stores
 * token, device id and user, then opens the main tabs.
 */
public class LoginActivity extends BaseActivity {

	EditText mobile, password;
	LoginTask loginTask;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The device id is made once per install and sent with every request.
		if (StringUtil.isEmpty(TPreferences.getInstance().getStringData("deviceId"))) {
			TPreferences.getInstance().setStringData("deviceId", UUID.randomUUID().toString());
		}
		findView();
	}

	/**
	 * Logout broadcasts the close action right before opening this screen, so this screen listens
	 * for an action of its own instead.
	 */
	@Override
	public String getCloseAction() {
		return "com.dallavan.community.pub.login.close";
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("登录");
		mobile = (EditText) findViewById(R.id.mobile);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String m = mobile.getText().toString().trim();
				String p = password.getText().toString();
				if (StringUtil.isEmpty(m)) {
					Toast.makeText(baseContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(p)) {
					Toast.makeText(baseContext, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					AsyncTaskUtil.cancelTask(loginTask);
					loginTask = new LoginTask();
					loginTask.execute(m, p);
				}
			}
		});
	}

	class LoginTask extends AsyncTask<String, Void, ResultModel<JSONObject>> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(baseContext).build(false, getDialogWidth()).message("登录中...");
			progressDialog.show();
		}

		@Override
		protected ResultModel<JSONObject> doInBackground(String... params) {
			return HttpApi.getInstance().parserData(JSONObject.class, "login",
					new BsoftNameValuePair("mobile", params[0]),
					new BsoftNameValuePair("password", params[1]));
		}

		@Override
		protected void onPostExecute(ResultModel<JSONObject> result) {
			progressDialog.dismiss();
			if (result.statue == 1 && result.data != null) {
				TPreferences.getInstance().setStringData("token", result.data.getString("token"));
				application.setLoginUser(result.data.toJavaObject(LoginUser.class));
				startActivity(new Intent(baseContext, MainTabActivity.class));
				finish();
			} else {
				// A refused sign-in shows the server's message.
				result.showToast(baseContext);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(loginTask);
	}
}
