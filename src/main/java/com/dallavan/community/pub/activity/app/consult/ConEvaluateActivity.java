/*
 * Either lets the user rate a consultation or shows an earlier evaluation read-only. Which one
 * depends on whether the "evaluateVo" extra is present. In edit mode the submit button starts
 * EvaluateTask, which posts the consultation id, the score, the text and the user's sn to
 * "auth/doctoradvisory/evaluate". Success shows a toast, answers with result code 111 and finishes
 * the screen. Failure shows the server's message and leaves the form open for another try.
 */
package com.dallavan.community.pub.activity.app.consult;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.consult.EvaluateVo;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;

/**
 * Evaluates consultation "id" with doctor "doctor" ("mode" names its kind) and answers 111; with
 * "evaluateVo" it only shows that evaluation.
 */
public class ConEvaluateActivity extends BaseActivity {
	RatingBar ratingBar;
	EditText etContent;
	EvaluateVo evaluateVo;
	EvaluateTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_con_evaluate);
		evaluateVo = (EvaluateVo) getIntent().getSerializableExtra("evaluateVo");
		findView();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle(evaluateVo == null ? "评价" : "查看评价");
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
		DoctorVo doctor = (DoctorVo) getIntent().getSerializableExtra("doctor");
		((TextView) findViewById(R.id.tv_doctor)).setText(doctor == null ? "" : doctor.name);
		((TextView) findViewById(R.id.tv_mode)).setText(getIntent().getStringExtra("mode"));
		ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		etContent = (EditText) findViewById(R.id.et_content);
		// In read-only mode the bar becomes an indicator and the text box is disabled. The early
		// return skips wiring the submit button, so this mode never posts.
		if (evaluateVo != null) {
			ratingBar.setRating(evaluateVo.score);
			ratingBar.setIsIndicator(true);
			etContent.setText(evaluateVo.content);
			etContent.setEnabled(false);
			findViewById(R.id.btn_submit).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getRating is a float, so any value under one star, such as 0 or 0.5, is refused
				// with a toast.
				if (ratingBar.getRating() < 1) {
					Toast.makeText(baseContext, "请选择评分", Toast.LENGTH_SHORT).show();
					return;
				}
				task = new EvaluateTask();
				task.execute();
			}
		});
	}

	class EvaluateTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
		@Override
		protected void onPreExecute() {
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(Void... params) {
			// getLongExtra falls back to 0, so a missing "id" is sent as "0". The (int) cast
			// truncates the rating, so 3.5 stars is sent as "3". The view values are read on the
			// background thread at the moment the request is built.
			return HttpApi.getInstance().parserData(NullModel.class,
					"auth/doctoradvisory/evaluate",
					new BsoftNameValuePair("id", String.valueOf(getIntent().getLongExtra("id", 0))),
					new BsoftNameValuePair("score", String.valueOf((int) ratingBar.getRating())),
					new BsoftNameValuePair("content", etContent.getText().toString()),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			// The spinner is stopped before the branch, so it ends on success and on failure.
			actionBar.endTitleRefresh();
			if (result.statue == 1) {
				Toast.makeText(baseContext, "评价成功", Toast.LENGTH_SHORT).show();
				// 111 tells ConDetailActivity that the consultation is evaluated.
				setResult(111);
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
