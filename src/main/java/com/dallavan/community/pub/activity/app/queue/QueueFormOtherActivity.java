/*
 * Shows the queue-calling list for one department of one hospital, both passed in as serializable
 * intent extras. onCreate binds the views and starts the first fetch. The refresh icon, onRefresh
 * and the error listener all go through loadData. loadData keeps a single GetDataTask in
 * getDataTask, which posts the hospital code, department code, paging values and session sn, then
 * fills QueueOtherAdapter on the UI thread. The refresh icon spins while a manual reload runs, and
 * onPostExecute stops it half a second after any result.
 */
package com.dallavan.community.pub.activity.app.queue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.queue.QueueOtherAdapter;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.queue.QueueDeptVo;
import com.dallavan.community.pub.model.app.queue.QueueDetailVo;
import com.dallavan.community.pub.model.app.queue.QueueHosVo;
import com.dallavan.community.pub.util.DateUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class QueueFormOtherActivity extends BaseListActivity {
	RelativeLayout rl_top;
	TextView tv_deptname;
	TextView tv_last_refresh;
	/**
	 * Hospital from the "QueueHosVo" extra: its title fills the action bar and its code is sent as
	 * orgcode.
	 */
	QueueHosVo hosVo;
	/**
	 * Department from the "QueueDeptVo" extra; only its deptcode is sent.
	 */
	QueueDeptVo deptVo;

	GetDataTask getDataTask;
	LayoutInflater mLayoutInflater;

	QueueOtherAdapter adapter;
	public ArrayList<QueueDetailVo> datas = new ArrayList<QueueDetailVo>();

	/**
	 * Set true in onPreExecute and back to false as the last step of onPostExecute.
	 */
	boolean isLoading;
	boolean hasNext;
	/**
	 * Paging window sent with each request: start begins at 1 and onRefresh puts it back to 1, and
	 * length asks for 20 rows per call.
	 */
	int start = 1;
	int length = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queue_other_detail);
		// doInBackground reads hosVo.code and deptVo.deptcode with no null check, so the activity
		// must be started with both extras.
		hosVo = (QueueHosVo) getIntent().getSerializableExtra("QueueHosVo");
		deptVo = (QueueDeptVo) getIntent().getSerializableExtra(
				"QueueDeptVo");
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		findView();
		loadData(false);

	}

	@Override
	public void findView() {
		initActionbar();
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		tv_deptname = (TextView) findViewById(R.id.tv_deptname);
		tv_last_refresh = (TextView) findViewById(R.id.tv_last_refresh);
		adapter = new QueueOtherAdapter(baseContext);
		initListView(adapter);
	}

	@Override
	public void onRefresh() {
		// Resets paging and reloads in replace mode, so a successful result clears the adapter
		// before adding rows.
		start = 1;
		hasNext = false;
		loadData(false);
	}

	@Override
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	private void initActionbar() {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		final ImageView refreshImageView = (ImageView) findViewById(R.id.refreshImageView);

		if (hosVo != null) {
			titleTextView.setText(hosVo.title);
		}

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		refreshImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the spinner before the request; roateAnim ignores the call if a rotation
				// is already running.
				roateAnim(refreshImageView);
				loadData(false);
			}
		});
	}

	private void loadData(boolean isLoadMore) {
		// Each call cancels the earlier task and starts a new one in getDataTask. isLoading is not
		// consulted here.
		AsyncTaskUtil.cancelTask(getDataTask);
		getDataTask = new GetDataTask(isLoadMore);
		getDataTask.execute();
	}

	ObjectAnimator anim;

	private void roateAnim(View view) {
		// Builds a new animator only when none exists or the last one has stopped, so repeated
		// taps during a load don't stack rotations; each turn takes 500 ms and repeats until
		// stopRefresh ends it.
		if (anim == null || !anim.isRunning()) {
			anim = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
			anim.setRepeatCount(ObjectAnimator.INFINITE);
			anim.setDuration(500);
			anim.start();
		}
	}

	private void stopRefresh() {
		// Waits 500 ms, one full turn, before ending the animator, then nulls it so the next tap
		// builds a fresh one; if the animator was never made or already stopped, nothing happens.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (anim != null) {
					if (anim.isStarted() && anim.isRunning()) {
						anim.end();
						anim = null;
					}
				}
			}
		}, 500);
	}

	/**
	 * 网络访问，获取科室排队叫号信息
	 * 
	 */
	private class GetDataTask extends
			AsyncTask<String, Void, ResultModel<QueueDetailVo>> {
		/**
		 * True means append to the adapter and report failures as toasts; false means clear the
		 * list on success and use the full-screen empty or error views.
		 */
		boolean isLoadMore;

		public GetDataTask(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
		}

		public GetDataTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
			isLoading = true;
		}

		@Override
		protected ResultModel<QueueDetailVo> doInBackground(String... params) {
			// Runs off the UI thread and reads the start and length fields as they are when the
			// task executes.
			return HttpApi.getInstance().parserData(QueueDetailVo.class,
					"auth/pop/queuecall/info",
					new BsoftNameValuePair("orgcode", hosVo.code + ""),
					new BsoftNameValuePair("deptcode", deptVo.deptcode + ""),
					new BsoftNameValuePair("start", start + ""),
					new BsoftNameValuePair("length", length + ""),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<QueueDetailVo> result) {
			super.onPostExecute(result);

			// Ends the pull-to-refresh header for every outcome, including a null result.
			frame.refreshComplete();

			if (result != null) {
				if (result.statue == 1) {
					if (result.data != null) {
						QueueDetailVo detailVo = result.data;
						// An empty numbers list is treated the same as no data.
						if (detailVo.numbers != null
								&& detailVo.numbers.size() > 0) {
							rl_top.setVisibility(View.VISIBLE);
							tv_deptname.setText(detailVo.title);
							// Reparses updateTime from the full date-time pattern and shows only
							// hour and minute.
							tv_last_refresh.setText("更新于："
									+ DateUtil.formatDateStr(detailVo.updateTime,
											"yyyy-MM-dd HH:mm:ss", "HH:mm"));

							if (!isLoadMore) {
								adapter.clear();
							}
							viewHelper.restore();
							adapter.addData(detailVo.numbers);
						} else {
							if (!isLoadMore) {
								showEmptyView();
							} else {
								Toast.makeText(baseContext, "已加载所有结果",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// With no data on a load-more call, the current list stays as it is and no
						// message is shown.
						if (!isLoadMore) {
							showEmptyView();
						}
					}
				} else {
					// Any statue other than 1 is a server-side failure; in load-more mode the
					// toast falls back to a default text when the server message is empty.
					if (!isLoadMore) {
						showErrorView(result.message);
					} else {
						String message = "数据获取失败";
						if (!StringUtil.isEmpty(result.message)) {
							message = result.message;
						}
						Toast.makeText(baseContext, message,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (!isLoadMore) {
					showErrorView();
				}
			}
			// Runs in every branch, so the spinner and the isLoading flag are reset even after
			// errors.
			stopRefresh();
			isLoading = false;
		}

	}

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {// 错误视图监听器
				@Override
				public void onClick(View v) {
					loadData(false);
				}
			};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from running against views of a destroyed activity.
		AsyncTaskUtil.cancelTask(getDataTask);
	}

}
