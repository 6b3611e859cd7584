/*
 * Gets the hospital from the "QueueHosVo" extra or, lacking it, from a pick list filled by
 * auth/hos/list, and only then builds the two tabs in showQueues. Both tab fragments receive the
 * same bundle carrying the hospital. The refresh action starts the title spinner and asks the
 * my-queue fragment to reload; that fragment ends the spinner through stopRefresh. Before
 * showQueues runs, queueMy is null and the action does nothing.
 */
package com.dallavan.community.pub.activity.app.queue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.queue.QueueHosVo;
import com.dallavan.community.pub.model.my.HosVo;

import java.util.ArrayList;

/**
 * The queues of hospital "QueueHosVo": the user's own (FragmentQueueMy) and those of each
 * department (FragmentQueueOther). Opened without a hospital it first lets the user pick one.
 */
public class QueueOfHosActivity extends BaseActivity {
	/**
	 * The order matches getItem below: position 0 is the user's queue, position 1 the department
	 * queues.
	 */
	static final String[] TABS = {"我的排队", "科室排队"};

	QueueHosVo hosVo;
	FragmentQueueMy queueMy;
	HosTask hosTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue_of_hos);
		hosVo = (QueueHosVo) getIntent().getSerializableExtra("QueueHosVo");
		findView();
		// Without a hospital the tabs stay empty until one is picked in HosTask's dialog.
		if (hosVo == null) {
			hosTask = new HosTask();
			hosTask.execute();
		} else {
			showQueues();
		}
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("排队叫号");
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
		actionBar.addAction(new BsoftActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.queue_refresh;
			}

			@Override
			public void performAction(View view) {
				// queueMy is null until a hospital is known, so an early tap does not start a
				// spinner that nothing would stop.
				if (queueMy != null) {
					actionBar.startTitleRefresh();
					queueMy.loadData(false);
				}
			}
		});
	}

	void showQueues() {
		// The fallback title 排队叫号 set in findView is replaced by the hospital's title.
		actionBar.setTitle(hosVo.title);
		Bundle bundle = new Bundle();
		// One bundle serves both fragments, so they read the same hospital.
		bundle.putSerializable("QueueHosVo", hosVo);
		queueMy = new FragmentQueueMy();
		queueMy.setArguments(bundle);
		final FragmentQueueOther queueOther = new FragmentQueueOther();
		queueOther.setArguments(bundle);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? queueMy : queueOther;
			}

			@Override
			public int getCount() {
				return TABS.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TABS[position];
			}
		});
		((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
	}

	/** Called by FragmentQueueMy after each load. */
	public void stopRefresh() {
		actionBar.endTitleRefresh();
	}

	/** Lists the hospitals to pick one; leaving the list closes the screen. */
	class HosTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HosVo>>> {
		@Override
		protected void onPreExecute() {
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<HosVo>> doInBackground(Void... params) {
			return HttpApi.getInstance().parserArray(HosVo.class, "auth/hos/list",
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(final ResultModel<ArrayList<HosVo>> result) {
			actionBar.endTitleRefresh();
			// A failure or an empty list toasts the result and closes the screen, since there is
			// no hospital to pick.
			if (result.statue != 1 || result.list == null || result.list.isEmpty()) {
				result.showToast(baseContext);
				finish();
				return;
			}
			// titles[i] is built from result.list.get(i), so the dialog's which maps straight back
			// to the hospital.
			String[] titles = new String[result.list.size()];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = result.list.get(i).title;
			}
			new AlertDialog.Builder(baseContext).setTitle("选择医院").setItems(titles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HosVo vo = result.list.get(which);
					// A new QueueHosVo gets only code and title from the picked hospital; its
					// other fields keep their defaults.
					hosVo = new QueueHosVo();
					hosVo.code = vo.code;
					hosVo.title = vo.title;
					showQueues();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the hospital lookup is cancelled here.
		AsyncTaskUtil.cancelTask(hosTask);
	}
}
