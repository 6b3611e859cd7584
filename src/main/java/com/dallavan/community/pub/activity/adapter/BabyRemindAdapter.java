package com.dallavan.community.pub.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.model.RemindVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Baby reminders: title, time and text of each.
 */
public class BabyRemindAdapter extends BaseAdapter {
	private List<RemindVo> dataList = new ArrayList<RemindVo>();
	private Context context;

	public BabyRemindAdapter(Context context) {
		this.context = context;
	}

	/** Replaces the rows. */
	public void addData(List<RemindVo> list) {
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	public void addData(RemindVo vo) {
		dataList.add(vo);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		dataList.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public RemindVo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_baby_item, parent, false);
		}
		RemindVo item = getItem(position);
		((TextView) ViewHolder.get(convertView, R.id.title)).setText(item.title);
		((TextView) ViewHolder.get(convertView, R.id.time)).setText(DateUtil.getDateTime(item.remindtime));
		((TextView) ViewHolder.get(convertView, R.id.content)).setText(item.content);
		return convertView;
	}
}
