/*
 * Unlike the other adapters, addData here appends, so a reload must call clear first or the old
 * numbers stay. Each row shows number and patient on the first line and the wait text on the
 * second.
 */
package com.dallavan.community.pub.activity.adapter.queue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.model.app.queue.QueueVo;

import java.util.List;

/**
 * The numbers of one department's queue: number, patient and state (waitTips).
 */
public class QueueOtherAdapter extends BaseAdapter<QueueVo> {

	public QueueOtherAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_2);
	}

	public void clear() {
		set(null);
		notifyDataSetChanged();
	}

	public void addData(List<QueueVo> numbers) {
		// A null list adds nothing but still redraws.
		addAll(numbers);
		notifyDataSetChanged();
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		QueueVo vo = getItem(position);
		((TextView) ViewHolder.get(convertView, android.R.id.text1)).setText(vo.mynum + "号  " + vo.patientname);
		((TextView) ViewHolder.get(convertView, android.R.id.text2)).setText(vo.waitTips);
	}
}
