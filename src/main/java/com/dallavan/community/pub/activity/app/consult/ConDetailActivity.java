/*
 * Shows one consultation's message thread, loaded by the id passed in the intent, and lets the
 * user reply, close or delete it, or open the evaluation screen. GetDataTask loads the thread into
 * ConsultDetailAdapter, keeps doctorVo and evaluateVo, and passes the status to handleState, which
 * picks the bottom bar. A sent reply and a return from the evaluation screen both call onRefresh
 * to reload. Replying and the evaluation buttons read doctorVo and the adapter's items, so they
 * need a successful load to have run first. Close and delete go through showAlert and then
 * DeleteTask, which on success reports result 110 to the caller and finishes.
 */
package com.dallavan.community.pub.activity.app.consult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.consult.ConsultDetailAdapter;
import com.dallavan.community.pub.activity.base.BaseFrameActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.consult.ConDetaiListVo;
import com.dallavan.community.pub.model.app.consult.ConDetailVo;
import com.dallavan.community.pub.model.app.consult.EvaluateVo;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询详情界面
 */

public class ConDetailActivity extends BaseFrameActivity implements
		View.OnClickListener {
	ListView listView;
	RelativeLayout lay_send, lay_eval;
	TextView close_tips, top_tips;
	EditText et_content;
	Button btn_close, btn_check_eval, btn_eval, btn_send,btn_edit,btn_del;
	/**
	 * Replaced as a whole by each successful load; isEmpty reads it to decide whether the frame
	 * counts as having content.
	 */
	private List<ConDetaiListVo> dataList = new ArrayList<ConDetaiListVo>();
	private ConsultDetailAdapter adapter;

	/**
	 * The running tasks are kept in fields so onDestroy can cancel any that are still in flight.
	 */
	private GetDataTask mTask;
	private DeleteTask dTask;
	private SendTask sendTask;

	/**
	 * Confirmation dialog built by showAlert; onBackPressed and onDestroy dismiss it if it is
	 * still showing.
	 */
	private Dialog builder;
	private LinearLayout viewDialog;
	LayoutInflater mInflater;
	/**
	 * Consultation id from the "id" extra, 0 when the extra is absent; the load, close and delete
	 * requests all send it.
	 */
	private long conId;

	/**
	 * Set only when a load returns a doctor; its code is sent with replies and the whole object
	 * goes to the evaluation screen.
	 */
	DoctorVo doctorVo;
	/**
	 * Evaluation from the latest load, handed to the evaluation screen when viewing an existing
	 * evaluation.
	 */
	EvaluateVo evaluateVo;

	private ProgressDialog progressDialog;
	String loadingText = "Loading...";
	private int utype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_con_detail);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The id must be read before the first GetDataTask runs, because doInBackground sends
		// conId.
		handleIntent();
		findView();
		setClick();
		// Initial load; pull-to-refresh repeats it through onRefresh.
		mTask = new GetDataTask();
		mTask.execute();
	}

	private void handleIntent() {
		conId = getIntent().getLongExtra("id", 0);
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("咨询详情");
		actionBar.setBackAction(new BsoftActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}

			@Override
			public void performAction(View view) {
				onBackPressed();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		initPtrFrameLayout();
		adapter = new ConsultDetailAdapter(this);
		adapter.setUser(loginUser);
		listView.setAdapter(adapter);
		lay_send = (RelativeLayout) findViewById(R.id.lay_send);
		lay_eval = (RelativeLayout) findViewById(R.id.lay_eval);

		close_tips = (TextView) findViewById(R.id.close_tips);
		top_tips = (TextView) findViewById(R.id.top_tips);

		btn_close = (Button) findViewById(R.id.btn_close);
		btn_check_eval = (Button) findViewById(R.id.btn_check_eval);
		btn_eval = (Button) findViewById(R.id.btn_eval);
		btn_send = (Button) findViewById(R.id.btn_send);

		et_content = (EditText) findViewById(R.id.et_content);
	}

	private void setClick() {
		btn_close.setOnClickListener(this);
		btn_check_eval.setOnClickListener(this);
		btn_eval.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		// Touching the list hides the keyboard; returning false leaves the touch to the list, so
		// scrolling still works.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
	}

	@Override
	public void onRefresh() {
		// A new task is made each time because an AsyncTask can be executed only once.
		mTask = new GetDataTask();
		mTask.execute();
	}

	/**
	 * 根据状态处理底部布局显示
	 * */
	private void handleState(int status) {
		// Every bottom element is hidden and the top tip reset to the default notice first, so
		// each status shows only what its case turns on. A status outside 1 to 6 leaves just the
		// default notice; for example, status 3 shows the reply bar lay_send under that notice.
		lay_eval.setVisibility(View.GONE);
		lay_send.setVisibility(View.GONE);
		close_tips.setVisibility(View.GONE);
		btn_close.setVisibility(View.GONE);
		btn_check_eval.setVisibility(View.GONE);
		top_tips.setVisibility(View.VISIBLE);
		top_tips.setText("医生的回复仅为建议，具体诊疗请前往医院进行");
		switch (status) {
		case 1:
			top_tips.setText("医生正在认真回复中，请耐心等待");
			break;
		case 2:
			lay_eval.setVisibility(View.VISIBLE);
			close_tips.setVisibility(View.VISIBLE);
			break;
		case 3:
			lay_send.setVisibility(View.VISIBLE);
			break;
		case 4:
			btn_close.setVisibility(View.VISIBLE);
			break;
		case 5:
			lay_eval.setVisibility(View.VISIBLE);
			break;
		case 6:
			btn_check_eval.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean isEmpty() {
		// True until a load has returned at least one message, since only such a load replaces
		// dataList.
		return dataList.isEmpty();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 评价
		case R.id.btn_eval:
			Intent intent = new Intent(this, ConEvaluateActivity.class);
			intent.putExtra("doctor", doctorVo);
			String conMode = "文字咨询";
			// The mode is image-and-text when the first message has pictures, otherwise text; this
			// reads item 0, which exists only after a load that returned messages.
			if (adapter.getItem(0).pictures != null
					&& adapter.getItem(0).pictures.size() > 0) {
				conMode = "图文咨询";
			}
			intent.putExtra("mode", conMode);
			intent.putExtra("id", conId);
			// Request code 111 lets onActivityResult recognise the return from this screen.
			startActivityForResult(intent, 111);
			break;
		// 发送
		case R.id.btn_send:
			String advisory = et_content.getText().toString();
			// Empty input stops here with a toast, so no request is sent.
			if (StringUtil.isEmpty(advisory)) {
				Toast.makeText(baseContext, "咨询内容不能为空，请输入", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			sendTask = new SendTask();
			sendTask.execute(advisory);
			break;
		// 关闭
		case R.id.btn_close:
			// false selects closing rather than deleting in both showAlert and DeleteTask.
			showAlert(false);
			break;
		case R.id.btn_check_eval:
			Intent intent2 = new Intent(this, ConEvaluateActivity.class);
			intent2.putExtra("doctor", doctorVo);
			String conMode2 = "文字咨询";
			if (adapter.getItem(0).pictures != null
					&& adapter.getItem(0).pictures.size() > 0) {
				conMode2 = "图文咨询";
			}
			intent2.putExtra("mode", conMode2);
			intent2.putExtra("id", conId);
			intent2.putExtra("evaluateVo", evaluateVo);
			// Viewing an existing evaluation is started without a request code, so its return
			// causes no reload.
			startActivity(intent2);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			// Result 111 from the evaluation screen closes this screen as well, with 110 so the list
			// reloads. Any other result, including a plain back press, reloads the conversation.
			if (resultCode == 111) {
				setResult(110);
				finish();
			} else {
				onRefresh();
			}
		}
	}
	
	class SendTask extends AsyncTask<String, Void, ResultModel<NullModel>> {

		public SendTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The keyboard is hidden on the UI thread before the request goes out.
			hideKeyboard();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {
			// parentid is the id of the last message in the adapter; for a thread with ids 5, 8
			// and 12 it sends 12. doctorid comes from doctorVo, set by the latest load.
			return HttpApi.getInstance().parserData(ConDetailVo.class,
					"auth/doctoradvisory/saveAdvisory",
					new BsoftNameValuePair("parentid", String.valueOf(adapter
							.getDataList().get(adapter.getDataList().size() - 1).id)),
					new BsoftNameValuePair("advisory", params[0]),
					new BsoftNameValuePair("sn", loginUser.sn),
					new BsoftNameValuePair("doctorid", doctorVo.code));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				// statue 1 means success; the input is cleared only then, so a failed send keeps
				// the typed text for another try.
				if (result.statue == 1) {// success
					et_content.setText("");
					onRefresh();
				} else {
					Toast.makeText(ConDetailActivity.this, "发送失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ConDetailActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
			}
			// hideView and refreshComplete run on every outcome, ending any loading or refresh
			// indicator.
			hideView();
			frame.refreshComplete();
		}
	}

	public void showAlert(final boolean delete) {
		// A new dialog is built on each call and kept in builder so back handling and onDestroy
		// can dismiss it.
		builder = new Dialog(baseContext, R.style.alertDialogTheme);
		builder.show();
		viewDialog = (LinearLayout) mInflater.inflate(
				R.layout.consult_delect_alert, null);
		TextView tv_left = (TextView) viewDialog.findViewById(R.id.tv_left);
		String str_left = "";
		if (delete)
			str_left = "删除";
		else {
			str_left = "关闭";
		}
		tv_left.setText(str_left);
		TextView tv_title = (TextView) viewDialog.findViewById(R.id.tv_title);
		tv_title.setText(delete ? "确定要删除吗？" : "确定要关闭吗？");
		// Dialog width is 85% of the screen width, e.g. 918 px on a 1080 px wide screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				AppApplication.getWidthPixels() * 85 / 100,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog, layoutParams);

		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The confirm button starts DeleteTask with the same flag the dialog was built
				// with, then dismisses the dialog.
				dTask = new DeleteTask(delete);
				dTask.execute();
				builder.dismiss();
			}
		});
		viewDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						builder.dismiss();
					}
				});
	}

	class DeleteTask extends AsyncTask<String, Void, ResultModel<NullModel>> {

		boolean delete;

		public DeleteTask(boolean delete) {
			this.delete = delete;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String s = delete ? " 正在删除..." : " 正在关闭...";
			// The progress dialog is created and given its message on first use, then reused by
			// later runs.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(baseContext);
				progressDialog.build(false,
						AppApplication.getWidthPixels() * 80 / 100);
				progressDialog.message(s);
			}
			progressDialog.show();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {
			// Delete and close both identify the consultation by conId.
			return delete ? HttpApi.getInstance().parserData(ConDetailVo.class,
					"auth/doctoradvisory/delete",
					new BsoftNameValuePair("id", conId + ""),
					new BsoftNameValuePair("sn", loginUser.sn))
					: HttpApi.getInstance().parserData(ConDetailVo.class,
							"auth/doctoradvisory/closeAdvisory",
							new BsoftNameValuePair("id", conId + ""),
							new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.statue == 1) {// success
					String s = delete ? "删除成功" : " 已关闭";
					Toast.makeText(ConDetailActivity.this, s,
							Toast.LENGTH_SHORT).show();
					// On success the screen returns 110 and finishes; ConListActivity reloads its
					// list on that code.
					setResult(110);
					finish();
				} else {
					Toast.makeText(ConDetailActivity.this, "请求失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ConDetailActivity.this, "请求失败",
						Toast.LENGTH_SHORT).show();
			}
			// The progress dialog is dismissed on every outcome.
			progressDialog.dismiss();
		}
	}

	class GetDataTask extends
			AsyncTask<String, Void, ResultModel<ConDetailVo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<ConDetailVo> doInBackground(String... params) {
			return HttpApi.getInstance().parserData(
					ConDetailVo.class,
					"auth/doctoradvisory/getAdvisory",
					new BsoftNameValuePair("id", conId + ""),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<ConDetailVo> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.statue == 1) {// success
					// 获取状态值，来控制底部布局展现
					if (result.data != null && result.data.advisory != null
							&& result.data.advisory.size() > 0) {
						evaluateVo = result.data.evaluate;
						viewHelper.restore();
						if (result.data.doctor != null) {
							doctorVo = result.data.doctor;
							adapter.setDoctor(doctorVo);
						}
						// The adapter and handleState get the same status, so the rows and the
						// bottom bar follow one state.
						adapter.setStatus(result.data.status);
						dataList = result.data.advisory;
						handleState(result.data.status);

						adapter.setData(dataList);
						adapter.notifyDataSetChanged();
						// The scroll is posted 150 ms later so it runs after the list has taken
						// the new rows.
						listView.postDelayed(new Runnable() {

							@Override
							public void run() {
								listView.setSelection(listView.getBottom());
							}
						}, 150);
					} else {
						showEmptyView();
					}
				} else {
					// invaild
					showErrorView();
				}
			} else {
				// null
				showErrorView();
			}
			hideView();
			frame.refreshComplete();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) baseContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from et_content, which lives in this screen's window.
		imm.hideSoftInputFromWindow(et_content.getApplicationWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * 栈残留Dialog处理
	 */
	@Override
	public void onBackPressed() {
		// Back first closes an open confirmation dialog and stays on this screen; only a further
		// back press leaves it.
		if (builder != null && builder.isShowing()) {
			builder.dismiss();
			viewDialog = null;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed here so it does not outlive the activity.
		if (builder != null && builder.isShowing()) {
			builder.dismiss();
			if (viewDialog != null) {
				viewDialog = null;
			}
		}
		// All three request tasks are cancelled, so a running one does not deliver results to a
		// destroyed screen.
		AsyncTaskUtil.cancelTask(mTask);
		AsyncTaskUtil.cancelTask(dTask);
		AsyncTaskUtil.cancelTask(sendTask);
	}

	
}
