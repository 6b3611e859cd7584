/*
 * Lets a logged-in user fill in a tumor self-assessment checklist and upload the answers. Without
 * an ID card number the user is sent to the profile screen. Otherwise DataTask asks the server for
 * a stored assessment. If one exists, its result screen opens. If not, the checklist groups are
 * read from a raw JSON resource and shown fully expanded. Tapping a child row toggles its dicValue
 * in resultMap. The save button runs SaveTask, which splits the selected values by first digit
 * into four upload parameters. Both tasks share one progress dialog and are cancelled in
 * onDestroy.
 */
package com.dallavan.community.pub.activity.app.assess;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.assess.AssessDic;
import com.dallavan.community.pub.model.app.assess.AssessGroup;
import com.dallavan.community.pub.model.app.assess.AssessNode;
import com.dallavan.community.pub.model.app.assess.Tumor;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Description: 肿瘤自我评估列表页
 */
public class TumorAssessActivity extends BaseActivity {
    /**
     * Its adapter is attached only after DataTask reports that no stored assessment exists, so the
     * list is empty until then.
     */
    FloatingGroupExpandableListView expandableListView;
    LayoutInflater mLayoutInflater;
    ProgressDialog progressDialog;
    /**
     * Holds the selected child rows, keyed by the dicValue of each. The value is always "1", so
     * only key presence matters. A key's first digit decides which upload parameter it is sent in.
     */
    HashMap<String, String> resultMap = new HashMap<String, String>();
    /**
     * Starts empty rather than null, so the adapter's counts work even if the raw resource is
     * empty.
     */
    ArrayList<AssessGroup> dataList = new ArrayList<AssessGroup>();
    ItemAdapter adapter;
    /**
     * Both task references are kept so that onDestroy can cancel whatever is still running.
     */
    DataTask dataTask;
    SaveTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_grouplist_nodriver);
        // Both requests send the idcard, so the screen cannot work without one. finish() drops
        // this activity so that Back from the profile screen does not return to it.
        if (StringUtil.isEmpty(loginUser.idcard)) {
            Toast.makeText(baseContext, "证件号码还未填写，请先完善才能查看报告信息！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(baseContext, MyInfoActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The inflater is used only by ItemAdapter, which exists only on this branch.
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            findActionBar();
            actionBar.setTitle("肿瘤自我评估");
            findView();
            // Started after findView because onPostExecute needs expandableListView to be
            // assigned.
            dataTask = new DataTask();
            dataTask.execute();
        }
    }

    /**
     * Parses the bundled JSON array into AssessGroup objects. If the file text is empty, dataList
     * keeps its previous contents.
     */
    void initDate() {
        String jsonStr = StringUtil.readFileFromRaw(baseContext, R.raw.tomorassess);
        if (!StringUtil.isEmpty(jsonStr)) {
            dataList = (ArrayList<AssessGroup>) JSON.parseArray(jsonStr, AssessGroup.class);
        }
    }

    @Override
    public void findView() {
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // Each press uploads whatever resultMap holds at that moment. With nothing selected, all
        // four parameters are empty strings.
        actionBar.setRefreshTextView("保存", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                saveTask = new SaveTask();
                saveTask.execute();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        expandableListView = (FloatingGroupExpandableListView) findViewById(R.id.floatinggroup);
    }


    class DataTask extends AsyncTask<String, Object, ResultModel<Tumor>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // SaveTask shares this dialog. onPostExecute dismisses it and sets it to null, so the
            // next task builds a new one with its own message. If a dialog still exists when a
            // task starts, that dialog is reused with its old message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext).build(false, getDialogWidth()).message("获取用户评估信息中...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<Tumor> doInBackground(String... params) {
            return HttpApi.getInstance().parserData(Tumor.class,
                    "auth/tumor/my",
                    new BsoftNameValuePair("idcard", loginUser.idcard),
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(final ResultModel<Tumor> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // There are four outcomes. A null result shows a generic toast. A statue other than 1
            // shows the server's message. Statue 1 with data opens the result screen and finishes
            // this one. Statue 1 without data means nothing is stored, so the checklist is built.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        Intent intent = new Intent(baseContext, TumorAssessResultActivity.class);
                        intent.putExtra("vo", result.data);
                        startActivity(intent);
                        finish();
                    } else {
                        initDate();
                        // Removing the group indicator hides the expand arrow. Expansion is forced
                        // right below, so the arrow has no use.
                        expandableListView.setGroupIndicator(null);
                        adapter = new ItemAdapter();
                        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
                        expandableListView.setAdapter(wrapperAdapter);
                        // Every group is expanded so that all checklist items are visible at once.
                        // The wrapper's group count follows dataList.size().
                        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "获取评估结果失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class SaveTask extends AsyncTask<String, Object, ResultModel<Tumor>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext).build(false, getDialogWidth()).message("评估上传中...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<Tumor> doInBackground(String... params) {
            // The four getters read resultMap when the background work runs, not when the button
            // was pressed.
            return HttpApi.getInstance().parserData(Tumor.class,
                    "auth/tumor/upload",
                    new BsoftNameValuePair("lc", getLc()),
                    new BsoftNameValuePair("gc", getGc()),
                    new BsoftNameValuePair("hcc", getHcc()),
                    new BsoftNameValuePair("crc", getCrc()),
                    new BsoftNameValuePair("idcard", loginUser.idcard),
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<Tumor> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                if (result.statue == 1) {
                    // The save only counts as done when data comes back. Statue 1 without data is
                    // treated as a failed upload.
                    if (result.data != null) {
                        Intent intent = new Intent(baseContext, TumorAssessResultActivity.class);
                        intent.putExtra("vo", result.data);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(baseContext, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Joins every selected key that starts with "1" with commas, then drops the trailing comma.
     * Example: for keys "11", "13" and "21", this returns "11,13" or "13,11", and getGc returns
     * "21". The order follows HashMap iteration, not tap order. With no matching keys it returns
     * "". Keys that start with any character other than 1 to 4 go into no parameter.
     */
    public String getLc() {
        StringBuffer sb = new StringBuffer();
        Set<String> set = resultMap.keySet();
        for (String key : set) {
            if (key.startsWith("1")) {
                sb.append(key).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Same as getLc, but for keys that start with "2".
     */
    public String getGc() {
        StringBuffer sb = new StringBuffer();
        Set<String> set = resultMap.keySet();
        for (String key : set) {
            if (key.startsWith("2")) {
                sb.append(key).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Same as getLc, but for keys that start with "3".
     */
    public String getHcc() {
        StringBuffer sb = new StringBuffer();
        Set<String> set = resultMap.keySet();
        for (String key : set) {
            if (key.startsWith("3")) {
                sb.append(key).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Same as getLc, but for keys that start with "4".
     */
    public String getCrc() {
        StringBuffer sb = new StringBuffer();
        Set<String> set = resultMap.keySet();
        for (String key : set) {
            if (key.startsWith("4")) {
                sb.append(key).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Groups are the dataList entries, titled by visitNode.cname. Children are each group's
     * dictionary entries.
     */
    class ItemAdapter extends BaseExpandableListAdapter {
        public class ViewHolder {
            public TextView text;
        }

        public class ChildViewHolder {
            public TextView text;
            public ImageView check;
        }

        public AssessDic getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).dictionary.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, final int childPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.assess_tumor_child_item, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            holder.text.setText(getChild(groupPosition, childPosition).itemName);
            // The checked look is worked out from resultMap on every bind, not stored in the view.
            // A recycled row therefore cannot carry over another item's state.
            if (resultMap.containsKey(getChild(groupPosition, childPosition).dicValue)) {
                holder.check.setImageResource(R.drawable.check_ok);
                holder.text.setTextColor(getResources().getColor(R.color.actionbar_bg));
            } else {
                holder.check.setImageResource(R.drawable.btn_checked_p);
                holder.text.setTextColor(getResources().getColor(R.color.gray_text));
            }
            // A new listener is set on every bind with this row's positions. A recycled view
            // therefore toggles the item it now shows. Two children with the same dicValue are
            // checked and unchecked together.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (resultMap.containsKey(getChild(groupPosition, childPosition).dicValue)) {
                        resultMap.remove(getChild(groupPosition, childPosition).dicValue);
                    } else {
                        resultMap.put(getChild(groupPosition, childPosition).dicValue, "1");
                    }
                    // Redraws every visible row so that the tapped row shows its new check image
                    // and text color.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataList.get(groupPosition).dictionary.size();
        }

        @Override
        public AssessNode getGroup(int groupPosition) {
            return dataList.get(groupPosition).visitNode;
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.assess_tumor_group_item, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the group name is shown. isExpanded is ignored because every group stays
            // expanded.
            holder.text.setText(getGroup(groupPosition).cname);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false leaves selection handling to the row's own click listener, set in
            // getChildView.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a finished task from starting an activity or touching views after
        // this screen is gone.
        AsyncTaskUtil.cancelTask(dataTask);
        AsyncTaskUtil.cancelTask(saveTask);
    }
}
