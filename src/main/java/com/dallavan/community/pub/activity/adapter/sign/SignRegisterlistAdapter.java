package com.dallavan.community.pub.activity.adapter.sign;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.model.app.signmark.SignListDetailVo;

import java.util.List;

/**
 * 挂号单的就诊地点行：名称与位置
 */
public class SignRegisterlistAdapter extends BaseAdapter {
	Activity activity;
	List<SignListDetailVo.Point> list;

	public SignRegisterlistAdapter(Activity activity, List<SignListDetailVo.Point> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SignListDetailVo.Point getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_sign_register_point, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_point)).setText(getItem(position).name);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(getItem(position).address);
		return convertView;
	}
}
