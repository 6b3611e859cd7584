/*
 * Each hospital row resolves its level code to a display name through ModelCache's hospital-level
 * list and converts a metre distance to kilometres. Either label is hidden when it has no text. A
 * tap passes the HosVo as "vo" to the hospital home screen.
 */
package com.dallavan.community.pub.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.app.hosptial.HosptialHomeTabActivity;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.my.HosVo;

import java.util.ArrayList;

/**
 * 便捷寻医的医院行：名称、等级、地址、距离；点击进入医院主页
 */
public class SeekAdapter extends BaseAdapter<HosVo> {

	public SeekAdapter(Context context) {
		super(context, R.layout.pubappoint_item);
	}

	/**
	 * Replaces the rows; null clears them.
	 */
	public void addData(ArrayList<HosVo> data) {
		set(data);
		// set(null) empties the list, and this redraws it.
		notifyDataSetChanged();
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		final HosVo item = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.title);
		TextView rank = (TextView) convertView.findViewById(R.id.rank);
		// The cache is consulted only for a non-empty code; an empty looked-up name hides the
		// label below.
		String level = StringUtil.isEmpty(item.rank) ? null
				: ModelCache.getInstance().getDisplayName(item.rank, ModelCache.getInstance().getHosLevelList());
		rank.setVisibility(StringUtil.isEmpty(level) ? View.GONE : View.VISIBLE);
		rank.setText(level);
		((TextView) convertView.findViewById(R.id.address)).setText(item.address);
		TextView distance = (TextView) convertView.findViewById(R.id.distance);
		// Distance is a text of metres and is hidden when empty.
		distance.setVisibility(StringUtil.isEmpty(item.distance) ? View.GONE : View.VISIBLE);
		if (!StringUtil.isEmpty(item.distance)) {
			// For example, "1234" becomes 1234 / 1000 = 1.234, shown as "1.23km".
			distance.setText(String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HosptialHomeTabActivity.class);
				intent.putExtra("vo", item);
				context.startActivity(intent);
			}
		});
	}
}
