package com.dallavan.community.pub.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.hosptial.HosptialHomeTabActivity;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.my.HosVo;

import java.util.ArrayList;

/**
 * 便捷寻医的医院行：名称、等级、地址、距离；点击进入医院主页
 */
public class SeekAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater mLayoutInflater;
	ArrayList<HosVo> datas = new ArrayList<HosVo>();

	public SeekAdapter(Activity activity) {
		this.activity = activity;
		this.mLayoutInflater = activity.getLayoutInflater();
	}

	/**
	 * Replaces the rows; null clears them.
	 */
	public void addData(ArrayList<HosVo> data) {
		datas = data != null ? data : new ArrayList<HosVo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public HosVo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.pubappoint_item, null);
		}
		final HosVo item = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.title);
		TextView rank = (TextView) convertView.findViewById(R.id.rank);
		String level = StringUtil.isEmpty(item.rank) ? null
				: ModelCache.getInstance().getDisplayName(item.rank, ModelCache.getInstance().getHosLevelList());
		rank.setVisibility(StringUtil.isEmpty(level) ? View.GONE : View.VISIBLE);
		rank.setText(level);
		((TextView) convertView.findViewById(R.id.address)).setText(item.address);
		TextView distance = (TextView) convertView.findViewById(R.id.distance);
		distance.setVisibility(StringUtil.isEmpty(item.distance) ? View.GONE : View.VISIBLE);
		if (!StringUtil.isEmpty(item.distance)) {
			distance.setText(String.format("%.2f", Float.valueOf(item.distance) / 1000) + "km");
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HosptialHomeTabActivity.class);
				intent.putExtra("vo", item);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
