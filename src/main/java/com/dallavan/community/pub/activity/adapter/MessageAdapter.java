package com.dallavan.community.pub.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.view.TipsView;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.message.MessageDetailActivity;
import com.dallavan.community.pub.fragment.index.MessageFragment;
import com.dallavan.community.pub.model.Message;
import com.dallavan.community.pub.push.PushInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The message kinds with their unread counts; the total goes to AppApplication.messageCount and
 * the fragment's tab badge. A row opens the messages of its kind.
 */
public class MessageAdapter extends BaseAdapter<Message> {

	MessageFragment fragment;

	public MessageAdapter(Context context, MessageFragment fragment) {
		super(context, R.layout.message_item);
		this.fragment = fragment;
	}

	/** Shows count on a badge, hidden at 0. */
	public static void showTips(TipsView tipsView, int count) {
		if (tipsView != null) {
			tipsView.setText(String.valueOf(count));
			tipsView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** Replaces the rows with a fresh list from the server. */
	public void addData(List<Message> list) {
		set(list);
		notifyDataSetChanged();
	}

	/** The messages of kinds have been read. */
	public void changeCount(int kinds) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).kinds == kinds) {
				getItem(i).count = 0;
			}
		}
		notifyDataSetChanged();
	}

	public void clearCount() {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).count = 0;
		}
		notifyDataSetChanged();
	}

	/** A pushed message (type "02xx".."07xx" gives kinds 2..7) adds one unread to its kind. */
	public void doPush(PushInfo pushInfo) {
		int kinds = pushInfo.type != null && pushInfo.type.matches("0[2-7].*") ? pushInfo.type.charAt(1) - '0' : 0;
		ArrayList<Message> list = new ArrayList<Message>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).kinds == kinds) {
				getItem(i).count++;
				notifyDataSetChanged();
				return;
			}
			list.add(getItem(i));
		}
		Message item = new Message();
		item.kinds = kinds;
		item.name = item.getName();
		item.count = 1;
		list.add(0, item);
		addData(list);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int total = 0;
		for (int i = 0; i < getCount(); i++) {
			total += getItem(i).count;
		}
		AppApplication.messageCount = total;
		showTips(fragment.getTipsView(), total);
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		final Message item = getItem(position);
		((TextView) ViewHolder.get(convertView, R.id.name)).setText(item.name);
		showTips((TipsView) ViewHolder.get(convertView, R.id.count), item.count);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MessageDetailActivity.class);
				intent.putExtra("vo", item);
				context.startActivity(intent);
			}
		});
	}
}
