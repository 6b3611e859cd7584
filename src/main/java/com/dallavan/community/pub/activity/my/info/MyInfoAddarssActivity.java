/*
 * Edits a four-level region plus a detail line, and hands the result either to the profile or to
 * the calling screen. onCreate seeds the ids and names arrays from the profile object or from the
 * intent extras, and splits the stored address text into region and detail. Tapping the region row
 * starts a chain of RegionTasks: each shows one level's choices and then starts the next level
 * with the picked id, until the street sets the region text. save() checks that a street and a
 * detail exist, then either posts them in a SaveTask or returns them at once; both paths build
 * their extras with answer().
 */
package com.dallavan.community.pub.activity.my.info;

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
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.my.CityCode;
import com.dallavan.community.pub.model.my.UserDetailVo;

import java.util.ArrayList;

/**
 * Picks an address: province, city, district and street (auth/region/list, one level after the
 * other) and the detail. Opened with "index" 6 and "vo" (MyInfoActivity) it saves the address
 * through auth/ainfo/modify and answers by the my.info broadcast; otherwise it answers RESULT_OK
 * with the address extras it was given (FamilyDocSignActivity).
 */
public class MyInfoAddarssActivity extends BaseActivity {
	// province, city, district, street
	String[] ids = new String[4];
	/**
	 * Indexed like ids; in the profile case only the street name is known at start, and the other
	 * three are filled as the user picks.
	 */
	String[] names = new String[4];
	/**
	 * The region part of the address text; the full address is always region followed directly by
	 * detail.
	 */
	String region;
	TextView tvRegion;
	EditText etDetail;
	/**
	 * True when opened with index 6; decides between saving to the server and returning a result.
	 */
	boolean toInfo;
	RegionTask regionTask;
	SaveTask saveTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_addarss);
		Intent in = getIntent();
		toInfo = in.getIntExtra("index", 0) == 6;
		// value is the stored full address and detail the detail line; with value "ABCD12" and
		// detail "12" the region becomes "ABCD", while a value that does not end with the detail
		// is kept whole as the region.
		String value, detail;
		if (toInfo) {
			UserDetailVo vo = (UserDetailVo) in.getSerializableExtra("vo");
			if (vo == null) {
				// A missing profile object gives empty fields, so the screen opens with nothing
				// selected.
				vo = new UserDetailVo();
			}
			ids = new String[]{vo.provinceid, vo.cityid, vo.districtid, vo.streetid};
			names[3] = vo.streetstr;
			value = vo.addressstr;
			detail = vo.detailadr;
		} else {
			ids = new String[]{in.getStringExtra("provinceid"), in.getStringExtra("cityid"),
					in.getStringExtra("districtid"), in.getStringExtra("streetid")};
			names = new String[]{in.getStringExtra("province"), in.getStringExtra("city"),
					in.getStringExtra("district"), in.getStringExtra("streetstr")};
			value = in.getStringExtra("value");
			detail = in.getStringExtra("detailadr");
		}
		// The address text is the region names followed by the detail.
		region = value == null ? "" : detail != null && value.endsWith(detail)
				? value.substring(0, value.length() - detail.length()) : value;
		// findView must run before the texts are set, since it looks up tvRegion and etDetail.
		findView();
		tvRegion.setText(region);
		etDetail.setText(detail);
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("常住地址");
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
				save();
			}
		});
		tvRegion = (TextView) findViewById(R.id.tv_region);
		etDetail = (EditText) findViewById(R.id.et_detail);
		findViewById(R.id.lay_region).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking starts at the top level, with "0" passed as the parent id for the
				// province list.
				pick(0, "0");
			}
		});
	}

	/**
	 * level is the index in ids and names that the picked item fills; pid is the parent whose
	 * children are listed.
	 */
	void pick(int level, String pid) {
		// An earlier region request is cancelled, so one tap sequence never opens two pickers.
		AsyncTaskUtil.cancelTask(regionTask);
		regionTask = new RegionTask(level);
		regionTask.execute(pid);
	}

	void save() {
		String detail = etDetail.getText().toString().trim();
		// The street id is checked first because it is set only once the last level has been
		// picked; leaving the chain early keeps it empty.
		if (StringUtil.isEmpty(ids[3])) {
			Toast.makeText(baseContext, "请选择所在地区", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(detail)) {
			Toast.makeText(baseContext, "请输入详细地址", Toast.LENGTH_SHORT).show();
		} else if (toInfo) {
			saveTask = new SaveTask();
			saveTask.execute(detail);
		} else {
			// The result also carries the province, city and district names, since this caller
			// passed them in and reads them back; the profile broadcast omits them.
			Intent data = answer(detail);
			data.putExtra("province", names[0]);
			data.putExtra("city", names[1]);
			data.putExtra("district", names[2]);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** The extras both callers read. */
	Intent answer(String detail) {
		// The intent uses the my.info action so it can either be broadcast to the profile or
		// returned through setResult; index 6 marks it as the address.
		Intent data = new Intent("com.dallavan.community.pub.my.info");
		data.putExtra("index", 6);
		// value joins region and detail with nothing in between, which is the form onCreate splits
		// again.
		data.putExtra("value", region + detail);
		data.putExtra("detailadr", detail);
		data.putExtra("provinceid", ids[0]);
		data.putExtra("cityid", ids[1]);
		data.putExtra("districtid", ids[2]);
		data.putExtra("streetid", ids[3]);
		data.putExtra("streetstr", names[3]);
		return data;
	}

	class RegionTask extends AsyncTask<String, Void, ResultModel<ArrayList<CityCode>>> {
		int level;

		RegionTask(int level) {
			this.level = level;
		}

		@Override
		protected void onPreExecute() {
			actionBar.startTitleRefresh();
		}

		@Override
		protected ResultModel<ArrayList<CityCode>> doInBackground(String... params) {
			return HttpApi.getInstance().parserArray(CityCode.class, "auth/region/list",
					new BsoftNameValuePair("pid", params[0]),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(final ResultModel<ArrayList<CityCode>> result) {
			actionBar.endTitleRefresh();
			if (result.statue != 1) {
				result.showToast(baseContext);
				return;
			}
			// An empty list stops the chain with a toast and keeps the earlier picks.
			if (result.list == null || result.list.isEmpty()) {
				Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] items = new String[result.list.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = result.list.get(i).Title;
			}
			new AlertDialog.Builder(baseContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same list the item labels were built from, so the id
					// matches the tapped title.
					CityCode code = result.list.get(which);
					ids[level] = code.ID;
					names[level] = code.Title;
					if (level < 3) {
						// Picking any higher level clears the street id, so a street chosen under
						// an older province or city cannot pass save().
						ids[3] = null;
						pick(level + 1, code.ID);
					} else {
						// After the street is picked, the region text is the four names joined
						// without separators.
						region = names[0] + names[1] + names[2] + names[3];
						tvRegion.setText(region);
					}
				}
			}).show();
		}
	}

	class SaveTask extends AsyncTask<String, Void, ResultModel<NullModel>> {
		String detail;

		@Override
		protected void onPreExecute() {
			actionBar.startTextRefresh();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {
			// The detail is kept in the task so onPostExecute builds the broadcast from the same
			// text that was posted.
			detail = params[0];
			return HttpApi.getInstance().parserData(NullModel.class, "auth/ainfo/modify",
					new BsoftNameValuePair("addressstr", region + detail),
					new BsoftNameValuePair("detailadr", detail),
					new BsoftNameValuePair("provinceid", ids[0]),
					new BsoftNameValuePair("cityid", ids[1]),
					new BsoftNameValuePair("districtid", ids[2]),
					new BsoftNameValuePair("streetid", ids[3]),
					new BsoftNameValuePair("streetstr", names[3]),
					new BsoftNameValuePair("id", loginUser.id),
					new BsoftNameValuePair("sn", loginUser.sn));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			actionBar.endTextRefresh();
			if (result.statue == 1) {
				Toast.makeText(baseContext, "保存成功", Toast.LENGTH_SHORT).show();
				// The broadcast carries the same extras as the result path, and the screen then
				// closes.
				sendBroadcast(answer(detail));
				finish();
			} else {
				result.showToast(baseContext);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled, since either may still be running.
		AsyncTaskUtil.cancelTask(regionTask);
		AsyncTaskUtil.cancelTask(saveTask);
	}
}
