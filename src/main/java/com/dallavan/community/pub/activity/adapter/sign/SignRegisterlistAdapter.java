/*
 * The rows are fixed when it is built, because the list is set in the constructor and the class
 * has no method to change it. Each row shows a point's name and address.
 */
package com.dallavan.community.pub.activity.adapter.sign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.model.app.signmark.SignListDetailVo;

import java.util.List;

/**
 * 挂号单的就诊地点行：名称与位置
 */
public class SignRegisterlistAdapter extends BaseAdapter<SignListDetailVo.Point> {

	/**
	 * A null list gives an empty adapter.
	 */
	public SignRegisterlistAdapter(Context context, List<SignListDetailVo.Point> list) {
		super(context, R.layout.item_sign_register_point);
		set(list);
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		((TextView) convertView.findViewById(R.id.tv_point)).setText(getItem(position).name);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(getItem(position).address);
	}
}
