/*
 * Shows one lab report: a list header holding item and hospital names from the "vo" intent extra,
 * then check time, report time and reporting body once the server replies, with result rows below
 * it. onCreate reads the extra, builds the views in findView and starts GetDataTask, and a pull
 * from the top starts a fresh task. The task sends vo.hosid, vo.oddnumber and the logged-in user's
 * sn and id to "auth/report/getReportInfo" off the UI thread. Back on the UI thread it fills the
 * header and hands the row list to LisReportAdapter, and the footer stays hidden until at least
 * one row arrives.
 */
package com.dallavan.community.pub.activity.app.report;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.report.ReportDetailVo;
import com.dallavan.community.pub.model.app.report.ReportListVo;
import com.dallavan.community.pub.model.app.report.ReportVo;

import java.util.ArrayList;

public class LisReptorActivity extends BaseActivity {

    PullToRefreshListView mPullRefreshListView;
    LisReportAdapter adapter;
    /**
     * Holds only the most recently started task, because each refresh replaces it, so onDestroy
     * reaches only that one.
     */
    GetDataTask task;
    LayoutInflater mLayoutInflater;
    View headerView,footerView;
    /**
     * Read by initHeader and by every request, so the launching intent must carry it under "vo".
     */
    ReportVo vo;
    ListView listView;
    /**
     * Set only after a successful reply with data, and setHeaderView dereferences it, so that
     * method must not run earlier.
     */
    ReportDetailVo detailVo;
    ProgressBar emptyProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_refreshlist);
        // Must be set before findView, because initHeader and the footer inflation both use it.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vo = (ReportVo) getIntent().getSerializableExtra("vo");
        findView();

        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void findView() {
        // Runs first so that headerView exists before it is added to the list further down.
        initHeader();
        findActionBar();
        actionBar.setTitle("检验报告详情");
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
        emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Date and time, abbreviated, shown as the pull indicator's last-updated text.
                String label = DateUtils.formatDateTime(baseContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Hides the centre spinner so that only the pull indicator shows while refreshing.
                emptyProgress.setVisibility(View.GONE);
                // A new instance is needed each time because an AsyncTask can execute only once.
                task = new GetDataTask();
                task.execute();
            }
        });
        footerView = mLayoutInflater.inflate(R.layout.lisreport_footview,null);
        footerView.setVisibility(View.GONE);
        listView = mPullRefreshListView.getRefreshableView();
        adapter = new LisReportAdapter();
        // Header and footer are added before setAdapter, which ListView on older Android versions
        // requires.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    void initHeader() {
        headerView = mLayoutInflater.inflate(R.layout.report_lis_header, null);
        ((TextView)headerView.findViewById(R.id.text1)).setText(getValue(vo.itemname));
        ((TextView)headerView.findViewById(R.id.text2)).setText(getValue(vo.hosname));
    }

    /**
     * Returns "无" when StringUtil.isEmpty holds or the text is "null" in any letter case (so
     * "NULL" gives "无"), and otherwise returns the value itself.
     */
    public String getValue(String value){
        return StringUtil.isEmpty(value)||"null".equals(value.toLowerCase())?"无":value;
    }

    /**
     * Fills the three fields that only the server reply provides.
     */
    private void setHeaderView(){
        ((TextView)headerView.findViewById(R.id.text3)).setText(getValue(detailVo.timecheck));
        ((TextView)headerView.findViewById(R.id.text4)).setText(getValue(detailVo.timereport));
        ((TextView)headerView.findViewById(R.id.text5)).setText(getValue(detailVo.orgreport));
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ReportDetailVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Started here and stopped at the end of onPostExecute on every branch.
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<ReportDetailVo> doInBackground(Void... params) {
            // Runs on a background thread, and the type, start and length values are fixed on
            // every call.
            return HttpApi.getInstance().parserData(ReportDetailVo.class, "auth/report/getReportInfo",
                    new BsoftNameValuePair("hosid", vo.hosid),
                    new BsoftNameValuePair("oddnumber", vo.oddnumber),
                    new BsoftNameValuePair("type", "1"),
                    new BsoftNameValuePair("start", "1"),
                    new BsoftNameValuePair("length", "200"),
                    new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("id", loginUser.id)
            );
        }

        @Override
        protected void onPostExecute(ResultModel<ReportDetailVo> result) {
            super.onPostExecute(result);
            // Four outcomes: a null result toasts "加载失败", a status other than 1 shows the result's
            // own message, null data toasts "数据为空", and otherwise the header and rows are filled.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        detailVo = result.data;
                        setHeaderView();
                        // An empty or missing list leaves rows and footer from any earlier load as
                        // they were.
                        if(detailVo.listReportInfoExt!=null&&detailVo.listReportInfoExt.size()>0){
                            footerView.setVisibility(View.VISIBLE);
                            adapter.addData(detailVo.listReportInfoExt);
                        }
                    } else {
                        Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Both indicators stop whatever the outcome, including after a pull refresh.
            actionBar.endTitleRefresh();
            mPullRefreshListView.onRefreshComplete();
        }
    }

    class LisReportAdapter extends BaseAdapter{

        /**
         * Starts empty, so the list shows no rows before the first load.
         */
        ArrayList<ReportListVo> datas = new ArrayList<ReportListVo>();

        public LisReportAdapter(){
        }

        /**
         * Replaces the whole list rather than appending, so a refresh shows only the latest rows.
         * The passed list is kept by reference, and null gives an empty list.
         */
        public void addData(ArrayList<ReportListVo> datas){
            if(datas==null){
                this.datas = new ArrayList<ReportListVo>();
            }else {
                this.datas = datas;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public ReportListVo getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are stable only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentViewGroup) {
            ViewHolder holder;
            // The holder rides in the view's tag, so findViewById runs only when a row is first
            // inflated and recycled rows reuse it.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.report_lis_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                holder.range = (TextView) convertView.findViewById(R.id.range);
                holder.units = (TextView) convertView.findViewById(R.id.units);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            ReportListVo vo = getItem(position);
            holder.title.setText(vo.inspectionitem);
            // A range "3.5-5.5" shows as "(3.5-5.5)".
            holder.range.setText("("+vo.referencerange+")");
            holder.units.setText(vo.unit);
            // A non-empty mark is appended and the value turns red: result "6.1" with mark "H"
            // shows "6.1H".
            if(!StringUtil.isEmpty(vo.abnormalmark)){
                holder.value.setText(vo.result+vo.abnormalmark);
                holder.value.setTextColor(Color.RED);
            }else {
                holder.value.setText(vo.result);
                // Colour is reset explicitly because a recycled row may still be red from an
                // abnormal item.
                holder.value.setTextColor(getResources().getColor(R.color.black));
            }
            return convertView;
        }

        public class ViewHolder
        {
            public TextView title;
            public TextView value;
            public TextView range;
            public TextView units;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the last started task to AsyncTaskUtil so it can be cancelled once the activity is
        // gone.
        AsyncTaskUtil.cancelTask(task);
    }
}
