/*
 * Backs a list of family members held as MyFamilyVo, which MyFamilyActivity fills and changes
 * through the add, update, remove and activate methods, each of which refreshes the list. Each row
 * shows the member's avatar, name, masked id card and relation. An age-based set of entry rows
 * leads to the growth and vaccine screens. The delete button passes the row position and member id
 * back to MyFamilyActivity.del. Tapping the first row opens MyInfoActivity, and tapping any other
 * row opens MyFamilyEditActivity with that member and its index.
 */
package com.dallavan.community.pub.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.my.family.GrownActivity;
import com.dallavan.community.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.community.pub.activity.my.family.MyFamilyEditActivity;
import com.dallavan.community.pub.activity.my.family.VaccineActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.cache.ModelCache;
import com.dallavan.community.pub.model.my.MyFamilyVo;
import com.dallavan.community.pub.util.DateUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before any data arrives.
     */
    private List<MyFamilyVo> dataList = new ArrayList<MyFamilyVo>();
    private LayoutInflater mLayoutInflater;
    MyFamilyActivity baseActivity;

    public MyFamilyAdapter(MyFamilyActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addMoreData, add and remove
     * calls also change that list; null gives a fresh empty list.
     */
    public void addData(List<MyFamilyVo> msgs) {
        if (msgs != null) {
            this.dataList = msgs;
        } else {
            this.dataList = new ArrayList<MyFamilyVo>();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, which may be the one the caller passed to addData.
     */
    public void addMoreData(List<MyFamilyVo> msgs) {

        if (msgs != null) {
            this.dataList.addAll(msgs);
        }
        notifyDataSetChanged();
    }

    public void addData(MyFamilyVo vo) {
        this.dataList.add(vo);
        notifyDataSetChanged();
    }

    /**
     * The position comes from indexOf, so matching uses MyFamilyVo's equals; when nothing matches,
     * the list stays unchanged and no refresh is sent.
     */
    public void updateData(MyFamilyVo vo) {
        int index = dataList.indexOf(vo);
        if (-1 != index) {
            dataList.set(index, vo);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        dataList.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Only sets activated to 1 on the item at index; no other field changes.
     */
    public void activate(int index) {
        dataList.get(index).activated = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return dataList.size();
    }

    @Override
    public MyFamilyVo getItem(int position) {

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Counts whole days since birthdate (86,400,000 ms each), then divides by 30 with integer
     * division, so 95 days gives 3; a future birthdate gives a negative count.
     */
    public int getMonthCount(long birthdate) {

        long between = System.currentTimeMillis() - birthdate;

        int day = (int) (between / (24 * 60 * 60 * 1000));
        return day / 30;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflated without a parent; the holder caches every child view so recycled rows skip
            // the lookups.
            convertView = mLayoutInflater.inflate(R.layout.myfamily_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.idcard = (TextView) convertView.findViewById(R.id.idcard);
            holder.relation = (TextView) convertView.findViewById(R.id.relation);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.header = (SimpleDraweeView) convertView.findViewById(R.id.header);
            holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
            holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.layout2);
            holder.layout3 = (RelativeLayout) convertView.findViewById(R.id.layout3);
            holder.bottom = (LinearLayout) convertView.findViewById(R.id.bottom);
            holder.line1 = convertView.findViewById(R.id.line1);
            holder.line2 = convertView.findViewById(R.id.line2);
            holder.bottomLine = convertView.findViewById(R.id.bottomLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyFamilyVo item = dataList.get(position);
        if (!StringUtil.isEmpty(item.header)) {
            holder.header.setImageURI(Uri.parse(item.header));
        }else {
            holder.header.setImageURI(Uri.parse("res:///" + R.drawable.default_header));
        }
        holder.name.setText(item.realname);
        holder.idcard.setText(getCardStr(item.idcard));
        // INVISIBLE rather than GONE keeps the relation badge's space when there is no relation;
        // relation "0" gets the green badge and every other value gets the orange one.
        if (StringUtil.isEmpty(item.relation)) {
            holder.relation.setVisibility(View.INVISIBLE);
        } else {
            holder.relation.setVisibility(View.VISIBLE);
            holder.relation.setText(ModelCache.getInstance().getRelationName(item.relation));
            if ("0".equals(item.relation)){
                holder.relation.setBackgroundResource(R.drawable.myfamily_green_corners);
            } else {
                holder.relation.setBackgroundResource(R.drawable.myfamily_orange_corners);
            }
        }
        // Relation "0" has no delete button, and its listener is only attached when the button is
        // visible, so a hidden button never receives a tap.
        if ("0".equals(item.relation)) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    baseActivity.del(position, item.id);
                }

            });
        }
        // layout3 is hidden on every bind, so the line2 check further down always hides line2 as
        // well.
        holder.layout3.setVisibility(View.GONE);
        // Age below 7 shows both the growth and vaccine entries, and age 7 to 16 shows only the
        // vaccine entry. For example, age 10 hides layout1 and shows layout2, while age 20 hides
        // both along with the bottom bar.
        int allyear = DateUtil.getAge(item.birthdate);
        boolean bottomShow = false;
        if (allyear < 7) {

            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(baseActivity, GrownActivity.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("sex", item.sexcode);
                    baseActivity.startActivity(intent);
                }
            });
            bottomShow = true;
        } else {
            holder.layout1.setVisibility(View.GONE);
        }
        if (allyear <= 16) {

            holder.layout2.setVisibility(View.VISIBLE);
            holder.layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(baseActivity, VaccineActivity.class);
                    intent.putExtra("realname", item.realname);
                    intent.putExtra("monthCount", getMonthCount(item.birthdate));
                    intent.putExtra("birthdate", item.birthdate);
                    baseActivity.startActivity(intent);
                }
            });
            bottomShow = true;

        } else {
            holder.layout2.setVisibility(View.GONE);
        }
        // The bottom bar and its divider show only when at least one of layout1 or layout2 was
        // made visible above.
        if (bottomShow){
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottom.setVisibility(View.VISIBLE);
        }else {
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottom.setVisibility(View.GONE);
        }
        if (holder.layout3.getVisibility() == View.GONE) {
            holder.line2.setVisibility(View.GONE);
        } else {
            holder.line2.setVisibility(View.VISIBLE);
        }
        // line1 tracks layout2, so age 17 and over hides it along with layout2.
        if (holder.layout2.getVisibility() == View.GONE) {
            holder.line1.setVisibility(View.GONE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
        }

        // Tapping layout3 only shows a short fixed toast.
        holder.layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(baseActivity, "研发中...", Toast.LENGTH_SHORT).show();
            }
        });


        // Row 0 opens MyInfoActivity; every other row opens MyFamilyEditActivity with the item as
        // "vo" and its position as "index".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position == 0) {
                    Intent intent = new Intent(baseActivity, MyInfoActivity.class);
                    baseActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(baseActivity, MyFamilyEditActivity.class);
                    intent.putExtra("vo", item);
                    intent.putExtra("index", position);
                    baseActivity.startActivity(intent);
                }


            }
        });

        return convertView;
    }


    /**
     * Masks the last four characters: "123456789" becomes "12345****". Empty input or input of
     * four or fewer characters returns "".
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


    public static class ViewHolder {
        public SimpleDraweeView header;
        public ImageView delete;
        public TextView name, idcard, relation;
        public RelativeLayout layout1, layout2, layout3;
        public LinearLayout bottom;
        public View line1, line2, bottomLine;
    }
}
