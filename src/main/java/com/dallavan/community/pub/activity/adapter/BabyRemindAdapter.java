/*
 * Keeps reminder rows that callers can replace wholesale, append to, insert into or remove from,
 * and each change redraws the list. Every row shows remindtime formatted through
 * DateUtil.getDateTime.
 */
package com.dallavan.community.pub.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.model.RemindVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.List;

/**
 * Baby reminders: title, time and text of each.
 */
public class BabyRemindAdapter extends BaseAdapter<RemindVo> {

	public BabyRemindAdapter(Context context) {
		super(context, R.layout.remind_baby_item);
	}

	/** Replaces the rows. */
	public void addData(List<RemindVo> list) {
		set(list);
		// A null list leaves the adapter empty, because set clears the rows before adding.
		notifyDataSetChanged();
	}

	public void addData(RemindVo vo) {
		// Appends after the last row.
		data.add(vo);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		// index must lie in 0..count-1, otherwise the list throws.
		data.remove(index);
		notifyDataSetChanged();
	}

	public void add(int index, RemindVo vo) {
		// index may be 0..count; count appends.
		data.add(index, vo);
		notifyDataSetChanged();
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		RemindVo item = getItem(position);
		((TextView) ViewHolder.get(convertView, R.id.title)).setText(item.title);
		((TextView) ViewHolder.get(convertView, R.id.time)).setText(DateUtil.getDateTime(item.remindtime));
		((TextView) ViewHolder.get(convertView, R.id.content)).setText(item.content);
	}
}
