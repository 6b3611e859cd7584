/*
 * Shows each message with the user's or the doctor's avatar and name, its time, its text and a row
 * of 60 dp pictures. The owning screen must provide the user before drawing and the doctor and
 * status as it learns them. The doctor may stay null, in which case a default name and placeholder
 * are shown. Editing reopens ConAddActivity for request 111, while deleting is handed to the
 * activity's alert.
 */
package com.dallavan.community.pub.activity.adapter.consult;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.m.BaseAdapter;
import com.dallavan.community.pub.activity.adapter.m.ViewHolder;
import com.dallavan.community.pub.activity.app.consult.ConAddActivity;
import com.dallavan.community.pub.activity.app.consult.ConDetailActivity;
import com.dallavan.community.pub.model.LoginUser;
import com.dallavan.community.pub.model.app.consult.ConDetaiListVo;
import com.dallavan.community.pub.model.app.consult.ConImageVo;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.dallavan.community.pub.util.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Messages of a consultation (type 1 the user's, else the doctor's) with their pictures. While the
 * doctor has not answered (status 1) the user's messages can be edited or the consultation deleted.
 */
public class ConsultDetailAdapter extends BaseAdapter<ConDetaiListVo> {
	/**
	 * The context cast to the detail screen; it starts the edit request and shows the delete
	 * alert.
	 */
	ConDetailActivity activity;
	LoginUser user;
	DoctorVo doctor;
	/**
	 * Only status 1 shows the edit bar on the user's own messages.
	 */
	int status;

	public ConsultDetailAdapter(Context context) {
		super(context, R.layout.item_consult_detail);
		// The cast means this adapter can only be built with a ConDetailActivity.
		activity = (ConDetailActivity) context;
	}

	/**
	 * Must be called before a type-1 row is drawn, since those rows read user.header and
	 * user.realname.
	 */
	public void setUser(LoginUser user) {
		this.user = user;
	}

	public void setDoctor(DoctorVo doctor) {
		this.doctor = doctor;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * No redraw happens here; the caller notifies.
	 */
	public void setData(List<ConDetaiListVo> dataList) {
		set(dataList);
	}

	public List<ConDetaiListVo> getDataList() {
		// Returns the adapter's own live list, not a copy; changes appear after a notify.
		return data;
	}

	@Override
	public void initItemView(int position, View convertView, ViewGroup parent) {
		final ConDetaiListVo item = getItem(position);
		boolean mine = item.type == 1;
		SimpleDraweeView header = ViewHolder.get(convertView, R.id.header);
		// The placeholder shows while an avatar loads, and also when there is no address.
		header.getHierarchy().setPlaceholderImage(mine ? R.drawable.default_header : R.drawable.doc_header);
		String url = mine ? user.header : doctor == null ? null : doctor.header;
		// An empty address gives a null uri, which leaves only the placeholder.
		header.setImageURI(StringUtil.isEmpty(url) ? null : Uri.parse(url));
		((TextView) ViewHolder.get(convertView, R.id.tv_name)).setText(mine ? user.realname : doctor == null ? "医生" : doctor.name);
		((TextView) ViewHolder.get(convertView, R.id.tv_time)).setText(DateUtil.getDateTime(item.contentdate));
		((TextView) ViewHolder.get(convertView, R.id.tv_content)).setText(item.content);
		LinearLayout layPic = ViewHolder.get(convertView, R.id.lay_pic);
		// Recycled rows still hold the previous message's pictures, so they are cleared first.
		layPic.removeAllViews();
		if (item.pictures != null) {
			// For example, at density 2 a 60 dp picture is 120 px, with a 20 px right margin (size
			// / 6).
			int size = DensityUtil.dip2px(activity, 60);
			for (ConImageVo image : item.pictures) {
				SimpleDraweeView pic = new SimpleDraweeView(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = size / 6;
				pic.setImageURI(Uri.parse(image.fileurl));
				layPic.addView(pic, lp);
			}
		}
		View layEdit = ViewHolder.get(convertView, R.id.lay_edit);
		// Recycled rows are always set to one state or the other, so an edit bar never carries
		// over to a row that does not qualify.
		layEdit.setVisibility(mine && status == 1 ? View.VISIBLE : View.GONE);
		ViewHolder.get(convertView, R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ConAddActivity.class);
				// The message being edited and the doctor go to the edit screen.
				intent.putExtra("vo", item);
				intent.putExtra("doctor", doctor);
				// ConDetailActivity reloads on any answer to request 111 other than 111 itself.
				activity.startActivityForResult(intent, 111);
			}
		});
		ViewHolder.get(convertView, R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is confirmed and done by the activity, not here.
				activity.showAlert(true);
			}
		});
	}
}
