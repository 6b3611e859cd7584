/*
 * Each registration row shows fixed fields plus the patient name shared by all rows. Three actions
 * are wired per row: signing in, paying and opening the ticket. Signing in runs SignTask only when
 * the row's isIn is true, and on status 1 it opens the same ticket screen that a row tap opens.
 * Paying starts PMPayActivity with the adapter's orgid and the row's patientid.
 */
package com.dallavan.community.pub.activity.adapter.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.app.sign.PMPayActivity;
import com.dallavan.community.pub.activity.app.sign.SignRegisterListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.signmark.SignOrderListVo;

import java.util.List;

/**
 * 签到取号的挂号单行：签到（仅在医院 1 千米内，isIn）、查看挂号单、缴费
 */
public class SignTakeNumberAdapter extends BaseAdapter<SignOrderListVo> {
	/**
	 * Used for toasts, for starting screens and for the login user's sn.
	 */
	Activity activity;
	/**
	 * One patient name for every row.
	 */
	String realname;
	String orgid;

	public SignTakeNumberAdapter(Activity activity, List<SignOrderListVo> list, String realname, String orgid) {
		super(activity, R.layout.item_sign_take_number);
		this.activity = activity;
		set(list);
		this.realname = realname;
		this.orgid = orgid;
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		final SignOrderListVo item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_doc_name)).setText(item.doctorName);
		((TextView) convertView.findViewById(R.id.tv_name)).setText("就诊人：" + realname);
		((TextView) convertView.findViewById(R.id.tv_dept)).setText(item.deptName);
		((TextView) convertView.findViewById(R.id.tv_time)).setText("挂号时间：" + item.regDate);
		((TextView) convertView.findViewById(R.id.tv_fee)).setText("挂号费：￥" + item.regFee + "   诊疗费：￥" + item.diagoniseFee);
		TextView sign = (TextView) convertView.findViewById(R.id.tv_sign);
		// The green or gray background only mirrors isIn; the click below makes the same check.
		sign.setBackgroundResource(item.isIn ? R.drawable.green_corners_n : R.drawable.gray_corners_n);
		sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isIn) {
					// A new task is started on each tap.
					new SignTask(item).execute();
				} else {
					Toast.makeText(activity, "只有在医院方圆1千米内才可以签到", Toast.LENGTH_SHORT).show();
				}
			}
		});
		convertView.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PMPayActivity.class);
				intent.putExtra("orgid", orgid);
				intent.putExtra("patientid", item.patientid);
				activity.startActivity(intent);
			}
		});
		// The whole row opens the ticket; the sign and pay buttons take their own clicks.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTicket(item);
			}
		});
	}

	/**
	 * Shared by the row tap and a successful sign-in; the order goes over as "vo".
	 */
	void openTicket(SignOrderListVo item) {
		Intent intent = new Intent(activity, SignRegisterListActivity.class);
		intent.putExtra("vo", item);
		activity.startActivity(intent);
	}

	/**
	 * 签到：成功后打开挂号单（排队号、就诊地点）
	 */
	class SignTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
		SignOrderListVo item;

		SignTask(SignOrderListVo item) {
			this.item = item;
		}

		@Override
		protected ResultModel<NullModel> doInBackground(Void... params) {
			// Signs in with the logged-in user's sn and the row's registration record id.
			return HttpApi.getInstance().parserData(NullModel.class, "auth/signticket/sign",
					new BsoftNameValuePair("sn", ((AppApplication) activity.getApplication()).getLoginUser().sn),
					new BsoftNameValuePair("regrecordid", item.regRecordId));
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			// Status 1 is success; any other status shows the server's message.
			if (result.statue == 1) {
				Toast.makeText(activity, "签到成功", Toast.LENGTH_SHORT).show();
				openTicket(item);
			} else {
				result.showToast(activity);
			}
		}
	}
}
