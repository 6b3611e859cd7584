/*
 * Gives every list the same row cycle: getView inflates layoutId only when there is no recycled
 * row and then always calls initItemView. Row ids equal positions. The backing list is one final
 * instance that subclasses change in place, so the list view sees those changes only after a
 * notify.
 */
package com.dallavan.community.pub.activity.adapter.m;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T: each row is inflated from layoutId and filled by initItemView.
 * set/addAll change the rows; callers notify.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context context;
	final int layoutId;
	/**
	 * The same list instance for the adapter's whole life; subclasses add and remove on it
	 * directly.
	 */
	protected final List<T> data = new ArrayList<T>();

	public BaseAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void set(List<T> list) {
		data.clear();
		// A null list is skipped by addAll, so set(null) leaves no rows.
		addAll(list);
	}

	public void addAll(List<T> list) {
		if (list != null) {
			data.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent without attaching gives the row the parent's layout params.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		initItemView(position, convertView, parent);
		return convertView;
	}

	public abstract void initItemView(int position, View convertView, ViewGroup parent);
}
