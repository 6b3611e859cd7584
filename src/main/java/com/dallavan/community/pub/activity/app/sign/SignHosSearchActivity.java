/*
 * Filters a hospital list passed in by the caller as the user types, then returns or opens the
 * chosen hospital. The list arrives as the serializable "list" extra. A text change, the search
 * key, or a tap on the load helper runs GetDataTask, which keeps the entries whose orgname
 * contains the text and gives them to the adapter. Text changes and the search key pass the
 * previous task to AsyncTaskUtil.cancelTask before starting a new one. Picking a row records it
 * with application.addHisSignHos. It then either returns the row to the caller with result code
 * 100 or starts SignTakeNumberActivity with it, depending on fromNumber.
 */
package com.dallavan.community.pub.activity.app.sign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.model.app.sign.SignHosVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动签：选择医院界面
 */
public class SignHosSearchActivity extends BaseActivity {
	private EditText edt_search;
	private ImageView iv_back, iv_clear;

	private FeeQueryHosAdapter adapter;
	ListView listView;
	GetDataTask getDataTask;
	InputMethodManager imm;

	/**
	 * Taken from the fromNumber extra, default false. It decides whether a picked row goes back to
	 * the caller or opens the take-number screen.
	 */
	boolean fromNumber;
	/**
	 * Replaced in onCreate by the intent's list. GetDataTask only filters this in-memory list, so
	 * searching makes no network call.
	 */
	public List<SignHosVo> dataList = new ArrayList<SignHosVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_hos_seach);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		fromNumber = getIntent().getBooleanExtra("fromNumber", false);
		dataList = (List<SignHosVo>) getIntent().getSerializableExtra("list");
		findView();
		setClick();
		// Requests the keyboard for the search box and then forces it on, so the user can start
		// typing at once.
		imm.showSoftInput(edt_search, InputMethodManager.SHOW_FORCED);

		// 开启软键盘
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new FeeQueryHosAdapter(baseContext,
				R.layout.item_pm_selecthospital);
		listView.setAdapter(adapter);
		// The helper shows loading and empty states in place of the list. Tapping it reruns the
		// search with the current text, even empty text, without cancelling a running task.
		viewHelper = new LoadViewHelper(listView);
		viewHelper.setEmptyText("未搜索到相关医院");
		viewHelper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataTask = new GetDataTask();
				getDataTask.execute(edt_search.getText().toString());

			}
		});
	}

	private void setClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				onBackPressed();
			}
		});
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the text hides the clear icon but starts no task, so the last matches
				// stay in the list.
				if (s.length() > 0) {
					iv_clear.setVisibility(View.VISIBLE);
					String key = edt_search.getText().toString();
					AsyncTaskUtil.cancelTask(getDataTask);
					getDataTask = new GetDataTask();
					getDataTask.execute(key);
				} else {
					iv_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text goes through onTextChanged, which hides this icon and starts
				// no search.
				edt_search.setText("");
			}
		});
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Unlike typing, the search key does nothing on empty text. It always returns
				// true, so the action is consumed.
				hideKeyboard();
				String key = edt_search.getText().toString();
				if (!TextUtils.isEmpty(key)) {
					AsyncTaskUtil.cancelTask(getDataTask);
					getDataTask = new GetDataTask();
					getDataTask.execute(key);
				}
				return true;
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returns false so the touch still reaches the list for scrolling and row taps.
				return false;
			}
		});
	}
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) baseContext
				.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				edt_search.getApplicationWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
	}

	/**
	 * 可用医院的适配器
	 */
	class FeeQueryHosAdapter extends BaseAdapter<SignHosVo> {
		public FeeQueryHosAdapter(Context context, int layoutID) {
			super(context, layoutID);
		}

		@Override
		public void initItemView(int position, View convertView,
				ViewGroup parent) {
			final SignHosVo item = getItem(position);
			TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
			View v_divider = ViewHolder.get(convertView, R.id.v_divider);

			tv_name.setText(item.orgname);
			// The divider is hidden only on the last row. The else branch is needed because row
			// views are recycled, and a reused former last row would otherwise keep its divider
			// hidden.
			if (position == getCount() - 1) {
				v_divider.setVisibility(View.GONE);
			} else {
				v_divider.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					Intent intent = new Intent();
					intent.putExtra("vo", item);
					// The pick is recorded before the branch, so it is saved on both paths. On
					// both paths the hospital travels in the intent under "vo".
					application.addHisSignHos(item);
					if (fromNumber) {
						setResult(100, intent);
						finish();
					} else {
						intent.setClass(context, SignTakeNumberActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 获取数据
	 */
	private class GetDataTask extends AsyncTask<String, Void, List<SignHosVo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected List<SignHosVo> doInBackground(String... params) {
			// A plain, case-sensitive substring test. The key "City" matches "Central City
			// Hospital" but not "city clinic", and an empty key from the helper retry matches
			// every entry.
			String key = params[0];
			List<SignHosVo> result = new ArrayList<SignHosVo>();
			for (SignHosVo vo : dataList) {
				if (vo.orgname.indexOf(key) != -1) {
					result.add(vo);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<SignHosVo> result) {
			// An empty result shows the empty view but does not clear the adapter. A non-empty
			// result restores the list and replaces the adapter's rows.
			super.onPostExecute(result);
			if (result != null) {
				// 请求数据不为空，则显示数据
				if (result != null && result.size() > 0) {
					viewHelper.restore();
					adapter.set(result);
					adapter.notifyDataSetChanged();
					// 请求成功，但是数据为空，则显示空数据页面
				} else {
					showEmptyView();
				}
			}
		}
	}
}
