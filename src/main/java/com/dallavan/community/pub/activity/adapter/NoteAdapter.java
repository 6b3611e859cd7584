/*
 * Shows a list of submitted appointments held as PubNoteVo rows and fed by PubAppointFragment
 * through the add and remove methods. Each row shows the submit time, organisation, doctor,
 * department, patient and appointment slot. Tapping the address opens MapActivity for the row's
 * organisation. The status label depends on appointstatus, and only status 1 offers cancelling,
 * which asks for confirmation and then calls the fragment's cancel with the label view and row
 * position. Static text helpers for truncating and converting characters sit alongside.
 */
package com.dallavan.community.pub.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.dialog.AlertDialogWithButton;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.seek.MapActivity;
import com.dallavan.community.pub.activity.my.note.PubAppointFragment;
import com.dallavan.community.pub.model.my.PubNoteVo;
import com.dallavan.community.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends BaseAdapter {
    private List<PubNoteVo> dataList = new ArrayList<PubNoteVo>();
    private LayoutInflater mLayoutInflater;
    Context context;
    /**
     * Holds the most recently opened confirmation dialog so its positive-button listener can
     * dismiss it; opening another replaces it.
     */
    AlertDialogWithButton dialogWithButton;
    PubAppointFragment fragment;

    public NoteAdapter(Context context, PubAppointFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the caller's list itself, so later appends and removals change that same list; null
     * becomes a fresh empty list.
     */
    public void addData(List<PubNoteVo> msgs) {
        if (msgs != null) {
            this.dataList = msgs;
        } else {
            this.dataList = new ArrayList<PubNoteVo>();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends onto the current list and refreshes even when msgs is null.
     */
    public void addMoreData(List<PubNoteVo> msgs) {

        if (msgs != null) {
            this.dataList.addAll(msgs);
        }
        notifyDataSetChanged();
    }

    public void addData(PubNoteVo vo) {
        this.dataList.add(vo);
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
    public PubNoteVo getItem(int position) {

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the dialog's listener can hand holder.statue to fragment.cancel.
        final ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.note_item, null);
            holder.createdatefmt = (TextView) convertView.findViewById(R.id.createdatefmt);
            holder.hospname = (TextView) convertView.findViewById(R.id.hospname);
            holder.docname = (TextView) convertView.findViewById(R.id.docname);
            holder.deptype = (TextView) convertView.findViewById(R.id.deptype);
            holder.timeperiod = (TextView) convertView.findViewById(R.id.timeperiod);
            holder.addressLay = (RelativeLayout) convertView.findViewById(R.id.addressLay);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.statue = (TextView) convertView.findViewById(R.id.statue);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.bottomView = (LinearLayout) convertView.findViewById(R.id.bottomView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PubNoteVo item = dataList.get(position);
        holder.createdatefmt.setText("提交时间：" + DateUtil.dateFormate(item.createdate, "yyyy-MM-dd HH:mm:ss"));
        // The organisation name is passed through StringUtil.getTextLimit with a limit of 14.
        holder.hospname.setText(StringUtil.getTextLimit(item.orgname,14));
        holder.docname.setText(item.doctorname);
        holder.deptype.setText(item.deptname);
        String fristStr = "就诊人";
        holder.name.setText(fristStr + "   " + item.name);
        // Combines the appointment date, formatted as yyyy-MM-dd, with the raw startdate and
        // enddate joined by a hyphen.
        holder.timeperiod.setText(DateUtil.dateFormate(item.appointtime, "yyyy-MM-dd") + "   "
                + item.startdate + "-" + item.enddate);
        // Opens MapActivity with the row's orgid as the "oid" extra.
        holder.addressLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, MapActivity.class);
                intent.putExtra("oid", item.orgid);
                context.startActivity(intent);
            }
        });

        // Clears any cancel listener left by a recycled status-1 row, so status 2 and 3 rows
        // cannot start a cancel.
        holder.statue.setOnClickListener(null);
        // Status 1 shows a gray, bordered, tappable cancel label; status 2 and 3 show colored text
        // on a transparent background; any other value hides bottomView.
        switch (item.appointstatus) {
            case 1:
                holder.statue.setText("取消预约");
                holder.statue.setTextColor(context.getResources().getColor(R.color.gray_text));
                holder.statue.setBackgroundResource(R.drawable.bigbut_white_linegray);
                holder.statue.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirmation step: only the positive button cancels, while the negative
                        // button just closes the dialog.
                        dialogWithButton = new AlertDialogWithButton(context)
                                .title("提示")
                                .message("您确定要取消预约吗？")
                                .color(R.color.actionbar_bg)
                                .setPositiveButton("确定", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Cancel runs with the status view and position captured
                                        // at bind time, and the dialog is dismissed afterwards.
                                        fragment.cancel(holder.statue, position);
                                        dialogWithButton.dismiss();
                                    }
                                }).setNegativeButton("取消");
                        dialogWithButton.show();

                    }
                });
                holder.bottomView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.statue.setText("已就诊");
                holder.statue.setTextColor(context.getResources().getColor(R.color.actionbar_bg));
                holder.statue.setBackgroundResource(R.color.transparent);
                holder.bottomView.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.statue.setText("已取消");
                holder.statue.setTextColor(context.getResources().getColor(R.color.gray_text));
                holder.statue.setBackgroundResource(R.color.transparent);
                holder.bottomView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.bottomView.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }


    /**
     * Same masking as in MyFamilyAdapter: "123456789" becomes "12345****", and empty or
     * four-or-fewer-character input returns "".
     */
    public String getCardStr(String str) {
        String cardStr = "";
        if (StringUtil.isEmpty(str)) {
            return cardStr;
        }
        int length = str.length();
        if (length <= 4) {
            return cardStr;
        }
        try {
            cardStr = str.substring(0, length - 4) + "****";
        } catch (Exception e) {
        }
        return cardStr;
    }

    /**
     * Returns at most the first 20 characters; null gives "".
     */
    public static String text(String str) {
        if (str == null) {
            return "";
        } else {
            if (str.length() > 20) {
                return str.substring(0, 20);
            } else {
                return str;
            }
        }
    }

    /**
     * Code 12288 becomes a space (32), and codes 65281 to 65374 are shifted down by 65248, so
     * 65281 becomes 33 and 65374 becomes 126; all other characters are unchanged, and null gives
     * "".
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return "";
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    public static class ViewHolder {
        public TextView name, statue, createdatefmt, hospname, docname, deptype, timeperiod, depname, num;
        public RelativeLayout addressLay;
        public LinearLayout bottomView;
    }
}
