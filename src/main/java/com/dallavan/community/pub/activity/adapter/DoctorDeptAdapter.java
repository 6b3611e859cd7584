/*
 * Feeds an expandable list from a list of DeptDoctorVo, where each entry supplies a group title
 * and a nested list of DoctorVo children. Group rows show only the title. Child rows show the
 * doctor's avatar, name and expertise, and open DoctorHomeActivity with that doctor when tapped.
 * Binding a child that has a header also records its image URL in the fragment's urlMap. The data
 * is set once in the constructor, and no method here replaces it.
 */
package com.dallavan.community.pub.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.doctor.DoctorHomeActivity;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DeptDoctorVo;
import com.dallavan.community.pub.model.DoctorVo;

import java.util.ArrayList;

public class DoctorDeptAdapter extends BaseExpandableListAdapter {
    LayoutInflater mLayoutInflater;
    Context context;
    BaseFragment baseFragment;

    /**
     * Starts empty so the count methods still work when the constructor gets null; a non-null list
     * is stored as given, not copied.
     */
    ArrayList<DeptDoctorVo> dataList = new ArrayList<DeptDoctorVo>();


    public DoctorDeptAdapter(Context context, BaseFragment baseFragment, ArrayList<DeptDoctorVo> list) {
        this.context = context;
        this.baseFragment = baseFragment;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (list != null)
            this.dataList = list;
    }

    /**
     * No child is selectable; taps reach the click listener that getChildView sets on each child
     * row instead.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return false;
    }

    /**
     * Ids are plain positions (see getChildId and getGroupId), so they shift whenever the data
     * shifts.
     */
    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // Only a newly inflated row looks up its three views and stores them in a ChildViewHolder
        // tag; a recycled row reads that holder back.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.hos_doclist_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.expert = (TextView) convertView.findViewById(R.id.expert);
            holder.header = (RoundImageView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.header.resertStates();
        // With a header value, the avatar loads the URL from HttpApi.getImageUrl(header, 2) and
        // uses the sex-based default as its fallback; with none, that default resource is set
        // directly.
        if (!StringUtil.isEmpty(getChild(groupPosition, childPosition).header)) {
            holder.header.setImageUrl(HttpApi.getImageUrl(getChild(groupPosition, childPosition).header, 2), 2, HttpApi.getDefaultDoctorHeader(getChild(groupPosition, childPosition).sexcode));
            // Key is groupPosition*1000+childPosition, so group 2 child 5 gives 2005; keys stay
            // distinct while a group has fewer than 1000 children.
            baseFragment.urlMap.add(groupPosition*1000+childPosition,HttpApi.getImageUrl(getChild(groupPosition, childPosition).header, 2));
        } else {
            holder.header.setImageResource(HttpApi.getDefaultDoctorHeader(getChild(groupPosition, childPosition).sexcode));
        }
        holder.name.setText(getChild(groupPosition, childPosition).name);
        // getText replaces text that StringUtil.isEmpty reports as empty with "", so only the
        // fixed label prefix shows.
        holder.expert.setText("擅长:" + getText(getChild(groupPosition, childPosition).expert));
        // Set on every bind, so a recycled row always opens the doctor now at its position; the
        // DoctorVo goes in the "vo" extra.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(context, DoctorHomeActivity.class);
                intent.putExtra("vo",getChild(groupPosition, childPosition));
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    public String getText(String text) {
        return StringUtil.isEmpty(text) ? "" : text;
    }

    @Override
    public DoctorVo getChild(int groupPosition, int childPosition) {

        // Each group's nested list must be non-null, since getChild and getChildrenCount both read
        // it directly.
        return dataList.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return dataList.get(groupPosition).list.size();
    }

    @Override
    public String getGroup(int groupPosition) {

        return dataList.get(groupPosition).title;
    }

    @Override
    public int getGroupCount() {

        return dataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Same holder pattern as child rows, with a single catalog TextView.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.hos_doclist_groupitem, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(getGroup(groupPosition));
        return convertView;
    }


    public class ViewHolder {
        public TextView text;
    }

    public class ChildViewHolder {
        public TextView name;
        public TextView expert;
        public RoundImageView header;

    }

}
