/*
 * Searches hospitals by keyword and lets the user pick one for a fee query. Pressing the keyboard
 * action key starts a GetDataTask, and its result fills FeeQueryHosAdapter. Tapping a row adds
 * that hospital to the application's history. It then either returns the hospital to the caller or
 * opens FeeQueryRecordActivity, depending on fromRecord. The getDataTask field holds the latest
 * request so a new search or onDestroy can cancel it. LoadViewHelper wraps the list to switch
 * between loading, empty and error views.
 */
package com.dallavan.community.pub.activity.app.FeeQuery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.onedaylist.HosVo;

import java.util.ArrayList;
import java.util.List;

public class FeeQuerySearchActivity extends BaseActivity {
	private TextView tv_cancel;
	private ImageView iv_clear;
	private EditText edt_search;
	private FeeQueryHosAdapter adapter;
	public List<HosVo> dataList = new ArrayList<HosVo>();
	ListView listView;
	GetDataTask getDataTask;
	LayoutInflater mLayoutInflater;
	InputMethodManager imm;
	/**
	 * Read from the launching intent, false when absent; decides whether a tapped row returns a
	 * result or opens the record screen.
	 */
	boolean fromRecord;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fee_query_seach);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		fromRecord = getIntent().getBooleanExtra("fromRecord", false);
		// findView must run before setClick, because setClick attaches listeners to the views that
		// findView looks up.
		findView();
		setClick();
		// 弹出输入键盘
		imm.showSoftInput(edt_search, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void findView() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		edt_search = (EditText) findViewById(R.id.edt_search);
		// Makes the keyboard show a search action key, which fires the editor action listener set
		// in setClick.
		edt_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new FeeQueryHosAdapter(baseContext, R.layout.item_fee_query_hos);
		listView.setAdapter(adapter);

		viewHelper = new LoadViewHelper(listView);
		viewHelper.setEmptyText("未搜索到相关医院");
		// The retry click reruns the search with whatever text the field holds, without the empty
		// check that the editor action applies.
		viewHelper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataTask = new GetDataTask();
				getDataTask.execute(edt_search.getText().toString());
			}
		});
	}

	private void setClick() {
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				onBackPressed();

			}
		});
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while there is text; clearing through iv_clear comes
				// back here with length 0 and hides it.
				if (s.length() > 0) {
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					iv_clear.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_search.setText("");

			}
		});
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action is handled here, not only search, and returning true consumes
				// it; with empty text only the keyboard is hidden.
				hideKeyboard();
				String key = edt_search.getText().toString();
				if (!TextUtils.isEmpty(key)) {
					// Cancels the previous request before starting a new one, so an older result
					// cannot land after a newer search.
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
				// Returning false leaves the touch to the list, so scrolling and row taps still
				// work after the keyboard is hidden.
				return false;
			}
		});

	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) baseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(edt_search.getApplicationWindowToken(), 0);
	}

	class FeeQueryHosAdapter extends BaseAdapter<HosVo> {

		public FeeQueryHosAdapter(Context context, int layoutID) {
			super(context, layoutID);
		}

		@Override
		public void initItemView(int position, View convertView, ViewGroup parent) {
			final HosVo item = getItem(position);
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			View v_divider = ViewHolder.get(convertView, R.id.v_divider);

			tv_name.setText(item.orgname);
			// Hides the divider under the last row only; with 3 rows, positions 0 and 1 show it
			// and position 2 does not.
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
					// The hospital is added to history before either branch, so it is recorded
					// whether the result is returned or a new screen opens.
					application.addHisFeeQueryHos(item);
					if (fromRecord) {
						// Result code 100 with the chosen hospital under the "vo" extra, then this
						// screen closes.
						setResult(100, intent);
						finish();
					} else {
						intent.setClass(context, FeeQueryRecordActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}

	}

	private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<HosVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<HosVo>> doInBackground(String... params) {
			// Sends the logged-in user's sn and the typed keyword; params[0] is the single string
			// passed to execute.
			return HttpApi.getInstance().parserArray(HosVo.class, "auth/clinicfee/org",
					new BsoftNameValuePair("sn", loginUser.sn),
					new BsoftNameValuePair("keyword", params[0])
			);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<HosVo>> result) {
			super.onPostExecute(result);
			// A null result shows a generic error, a status other than 1 shows the server message,
			// and an empty list shows the empty view.
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						// Restores the list from the loading view before the new rows are set.
						viewHelper.restore();
						adapter.set(result.list);
						adapter.notifyDataSetChanged();
					} else {
						showEmptyView();
					}
				} else {
					showErrorView(result.message);
				}
			} else {
				showErrorView();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request still running when the screen is destroyed.
		AsyncTaskUtil.cancelTask(getDataTask);
	}

}
