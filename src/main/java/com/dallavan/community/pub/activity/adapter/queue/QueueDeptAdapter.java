/*
 * Fills each row's text1 with the department name. For the top level (type 2), the row at
 * currIndex gets a white background. changeState moves that selection, and addData replaces the
 * rows and moves it back to the first row.
 */
package com.dallavan.community.pub.activity.adapter.queue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.model.app.queue.QueueDeptVo;

import java.util.List;

/**
 * Departments of a hospital's queues: type 2 the top level (the selected one on white), type 3
 * the sub-departments. addData replaces the rows.
 */
public class QueueDeptAdapter extends BaseAdapter<QueueDeptVo> {
	int type;
	/**
	 * Only consulted when type is 2.
	 */
	int currIndex;

	public QueueDeptAdapter(Context context, List<QueueDeptVo> data, int type) {
		// A platform row layout with a single text1.
		super(context, android.R.layout.simple_list_item_1);
		this.type = type;
		set(data);
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public void changeState(int index) {
		currIndex = index;
		// The redraw repaints the old and new selected rows.
		notifyDataSetChanged();
	}

	public void addData(List<QueueDeptVo> data) {
		set(data);
		// A new list always starts with its first department selected.
		currIndex = 0;
		notifyDataSetChanged();
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		((TextView) ViewHolder.get(convertView, android.R.id.text1)).setText(getItem(position).deptname);
		if (type == 2) {
			// Transparent resets recycled rows that were previously the selected one.
			convertView.setBackgroundColor(position == currIndex ? Color.WHITE : Color.TRANSPARENT);
		}
	}
}
