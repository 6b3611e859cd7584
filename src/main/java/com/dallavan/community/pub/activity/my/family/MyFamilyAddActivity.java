/*
 * Runs a family-member form in two modes, chosen by whether extra "vo" is present. Adding sends
 * the form to auth/family/add; editing prefills the form and sends it to auth/family/modify with
 * the member's id. An activate button, shown only for an edited member not yet activated, sends
 * just that flag through the same modify endpoint. Every request goes through save, which replaces
 * the single SaveTask. The task's result handler toasts, broadcasts the outcome and, for a normal
 * save, closes the screen.
 */
package com.dallavan.community.pub.activity.my.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.my.MyFamilyVo;

/**
 * Adds a family member (auth/family/add, broadcast my.family.add "vo"); opened with "vo" it edits
 * that member instead (auth/family/modify, broadcast my.family.edit "vo") and can activate him
 * (broadcast my.family.activate with the caller's "index").
 */
public class MyFamilyAddActivity extends BaseActivity {
	/**
	 * Relation codes offered in the picker. ModelCache supplies the display name for each, and the
	 * chosen code itself is what gets sent.
	 */
	static final String[] RELATIONS = {"1", "2", "3", "4", "5"};

	MyFamilyVo vo;
	/**
	 * Stays null when adding until the user picks from the dialog; editing starts with the
	 * member's stored code.
	 */
	String relation;
	EditText etName, etIdcard, etMobile;
	TextView tvRelation;
	SaveTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_family_add);
		vo = (MyFamilyVo) getIntent().getSerializableExtra("vo");
		// findView runs after vo is read, because the title depends on it, and before the prefill,
		// because it assigns the EditText fields.
		findView();
		if (vo != null) {
			relation = vo.relation;
			etName.setText(vo.realname);
			etIdcard.setText(vo.idcard);
			etMobile.setText(vo.mobile);
			tvRelation.setText(ModelCache.getInstance().getRelationName(relation));
			// Only a member whose activated value is not 1 gets the activate button made visible
			// here.
			if (vo.activated != 1) {
				findViewById(R.id.btn_activate).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(vo == null ? "添加家庭成员" : "编辑家庭成员");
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
				save(null);
			}
		});
		etName = (EditText) findViewById(R.id.et_name);
		etIdcard = (EditText) findViewById(R.id.et_idcard);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		tvRelation = (TextView) findViewById(R.id.tv_relation);
		findViewById(R.id.lay_relation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] names = new String[RELATIONS.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = ModelCache.getInstance().getRelationName(RELATIONS[i]);
				}
				new AlertDialog.Builder(baseContext).setTitle("与本人关系").setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, and names was built in RELATIONS order, so the
						// same index gives both the code and its label.
						relation = RELATIONS[which];
						tvRelation.setText(names[which]);
					}
				}).show();
			}
		});
		findViewById(R.id.btn_activate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save("1");
			}
		});
	}

	/** Saves the form, or with activated "1" only activates the member being edited. */
	void save(String activated) {
		// Any earlier save is cancelled, so repeated taps leave only the newest task referenced
		// for onDestroy.
		AsyncTaskUtil.cancelTask(task);
		task = new SaveTask(activated);
		task.execute();
	}

	class SaveTask extends AsyncTask<Void, Void, ResultModel<MyFamilyVo>> {
		String activated;

		SaveTask(String activated) {
			this.activated = activated;
		}

		@Override
		protected void onPreExecute() {
			actionBar.startTextRefresh();
		}

		@Override
		protected ResultModel<MyFamilyVo> doInBackground(Void... params) {
			// Activation sends only fid and the flag; the form fields are neither read nor
			// resubmitted.
			if (activated != null) {
				return HttpApi.getInstance().parserData(MyFamilyVo.class, "auth/family/modify",
						new BsoftNameValuePair("fid", vo.id),
						new BsoftNameValuePair("activated", activated),
						new BsoftNameValuePair("id", loginUser.id),
						new BsoftNameValuePair("sn", loginUser.sn));
			}
			return HttpApi.getInstance().parserData(MyFamilyVo.class,
					vo == null ? "auth/family/add" : "auth/family/modify",
					new BsoftNameValuePair("fid", vo == null ? null : vo.id),
					new BsoftNameValuePair("realname", etName.getText().toString().trim()),
					new BsoftNameValuePair("relation", relation),
					new BsoftNameValuePair("idcard", etIdcard.getText().toString().trim()),
					new BsoftNameValuePair("mobile", etMobile.getText().toString().trim()),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<MyFamilyVo> result) {
			actionBar.endTextRefresh();
			if (result.statue != 1) {
				// On failure the server's message is toasted and the screen stays open for another
				// try.
				result.showToast(baseContext);
				return;
			}
			Intent intent;
			if (activated != null) {
				Toast.makeText(baseContext, "激活成功", Toast.LENGTH_SHORT).show();
				findViewById(R.id.btn_activate).setVisibility(View.GONE);
				intent = new Intent("com.dallavan.community.pub.my.family.activate");
				// Activation keeps the screen open and reports the caller's list position from
				// extra "index", or -1 if the caller gave none.
				intent.putExtra("index", getIntent().getIntExtra("index", -1));
				sendBroadcast(intent);
				return;
			}
			Toast.makeText(baseContext, "保存成功", Toast.LENGTH_SHORT).show();
			intent = new Intent(vo == null ? "com.dallavan.community.pub.my.family.add"
					: "com.dallavan.community.pub.my.family.edit");
			// Receivers get the saved member returned by the server, not the form values.
			intent.putExtra("vo", result.data);
			sendBroadcast(intent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(task);
	}
}
