/*
 * Shows an AlertDialog titled 测量时段 listing the given strings in order; a tap closes it and reports
 * the tapped index.
 */
package com.dallavan.community.pub.activity.app.monitor2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * List of sugar measurement types; a tap answers its position.
 */
public class SugarTypeDialog {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public void show(Context context, List<String> items, final OnItemClickListener listener) {
		new AlertDialog.Builder(context).setTitle("测量时段")
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items, in the same order as the list passed to
						// show.
						listener.onItemClick(which);
					}
				}).show();
	}
}
