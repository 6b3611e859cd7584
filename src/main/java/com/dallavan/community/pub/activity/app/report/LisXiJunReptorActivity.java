/*
 * Shows one report's detail in a pull-to-refresh scroll view: fixed fields from the "vo" intent
 * extra at the top, then two sections of rows built at runtime from the server reply. onCreate
 * reads the extra, wires the views in findView and starts GetDataTask, and a pull from the top
 * starts another one. The task waits three seconds, then sends vo.id, vo.flag and the user's sn
 * and id to "auth/report/lisdetailxijun". On the UI thread, setView clears and rebuilds both
 * sections, colouring nested result texts through getColor. One emptyText view is shared by both
 * sections and by the error paths, so the last writer decides what it shows.
 */
package com.dallavan.community.pub.activity.app.report;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.pulltorefresh.PullToRefreshScrollView;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.report.ReportVo;
import com.dallavan.community.pub.model.app.report.xijun.LisXiJunDetailVo;
import com.dallavan.community.pub.model.app.report.xijun.Weishengwu;
import com.dallavan.community.pub.model.app.report.xijun.Xijundetail;
import com.dallavan.community.pub.model.app.report.xijun.Xijunproject;
import com.dallavan.community.pub.util.DateUtil;

public class LisXiJunReptorActivity extends BaseActivity {

    /**
     * Supplies the header fields and the request's rid and flag, so it must be present in the
     * launching intent.
     */
    ReportVo vo;
    PullToRefreshScrollView mPullRefreshScrollView;
    GetDataTask task;
    LayoutInflater mLayoutInflater;
    LinearLayout xijundetailLay,xijunprojectLay;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_xijun);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read before findView, which fills the header text from it straight away.
        vo = (ReportVo) getIntent().getSerializableExtra("vo");
        findView();

        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void findView() {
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
        // The scroll view refreshes only when pulled down from the top.
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(baseContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A new task each time, since an AsyncTask instance can run only once.
                task = new GetDataTask();
                task.execute();
            }
        });
        ((TextView)findViewById(R.id.text1)).setText(getValue(vo.title));
        ((TextView)findViewById(R.id.text3)).setText(getValue(vo.orgname));
        ((TextView)findViewById(R.id.text4)).setText(DateUtil.getDateTime(DateUtil.format3,vo.time));
        ((TextView)findViewById(R.id.text5)).setText(DateUtil.getDateTime(DateUtil.format3,vo.reporttime));
        // Both containers are emptied and refilled by setView on every successful load.
        xijundetailLay = (LinearLayout) findViewById(R.id.xijundetailLay);
        xijunprojectLay = (LinearLayout) findViewById(R.id.xijunprojectLay);
        // Shared by both sections and the failure branches, so its final state depends on which of
        // them writes last.
        emptyText = (TextView) findViewById(R.id.emptyText);
    }

    /**
     * Returns "无" when StringUtil.isEmpty holds or the text is "null" in any letter case, and
     * otherwise returns the value itself.
     */
    public String getValue(String value){
        return StringUtil.isEmpty(value)||"null".equals(value.toLowerCase())?"无":value;
    }

    /**
     * A null report leaves the screen unchanged. Because emptyText is shared, the project section
     * decides its final state: two detail rows with an empty project list leave "无" showing, while
     * the reverse leaves it hidden.
     */
    void setView(LisXiJunDetailVo vo){
        if(vo.report!=null){
            // Old rows are removed first, so a refresh neither duplicates them nor keeps them.
            xijundetailLay.removeAllViews();
            if(vo.report.xijundetaillist!=null&&vo.report.xijundetaillist.size()>0){
                emptyText.setVisibility(View.GONE);
                // Once shown here, retext is never hidden again by this class, even if a later
                // refresh brings no rows.
                findViewById(R.id.retext).setVisibility(View.VISIBLE);
                for(Xijundetail xv : vo.report.xijundetaillist){
                    View view = mLayoutInflater.inflate(R.layout.report_xijun_detail,null);
                    ((TextView)view.findViewById(R.id.text1)).setText(xv.projectname);
                    ((TextView)view.findViewById(R.id.text3)).setText(xv.result);
                    xijundetailLay.addView(view);
                }
            }else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("无");
            }
            // Cleared separately so that project rows from an earlier load never pile up.
            xijunprojectLay.removeAllViews();
            if(vo.report.xijunprojectlist!=null&&vo.report.xijunprojectlist.size()>0){
                emptyText.setVisibility(View.GONE);
                findViewById(R.id.retext).setVisibility(View.VISIBLE);
                for(Xijunproject xv : vo.report.xijunprojectlist){
                    View view = mLayoutInflater.inflate(R.layout.report_xijun_project,null);
                    ((TextView)view.findViewById(R.id.text1)).setText(xv.weishengwuname);
                    ((TextView)view.findViewById(R.id.text2)).setText(xv.weishengwuvalue);
                    // Each entry adds a nested row to this project row's own "lay" container, with
                    // its result text coloured by getColor.
                    if(xv.weishengwulist!=null&&xv.weishengwulist.size()>0){
                        for (Weishengwu ws : xv.weishengwulist){
                            View wview = mLayoutInflater.inflate(R.layout.report_xijun_project_item,null);
                            ((TextView)wview.findViewById(R.id.text1)).setText(ws.ymmc);
                            ((TextView)wview.findViewById(R.id.text2)).setText(ws.jcjgms);
                            ((TextView)wview.findViewById(R.id.text2)).setTextColor(getColor(ws.jcjgms));
                            ((LinearLayout)view.findViewById(R.id.lay)).addView(wview);
                        }
                    }
                    xijunprojectLay.addView(view);
                }
            }else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("无");
            }
        }
    }

    /**
     * Maps a result text to a colour: "敏感" and "阴性" give blue, "耐药" and "阳性" give red, and
     * anything else, a missing text too, gives black.
     */
    public int getColor(String value){
        int color = getResources().getColor(R.color.black);
        // Null becomes "" because a switch on a null String throws NullPointerException.
        switch (value == null ? "" : value){
            case "敏感":
                color = getResources().getColor(R.color.blue);
                break;
            case "耐药":
                color = getResources().getColor(R.color.red);
                break;
            case "阴性":
                color = getResources().getColor(R.color.blue);
                break;
            case "阳性":
                color = getResources().getColor(R.color.red);
                break;
        }
        return color;
    }

    /**
     * Each run replaces the whole section contents rather than adding to them.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<LisXiJunDetailVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }
        @Override
        protected ResultModel<LisXiJunDetailVo> doInBackground(Void... params) {
            // Every load, pull refreshes included, waits three seconds before the request. An
            // interruption is only printed, and the request still goes ahead.
            try {
                Thread.sleep(3000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            // Runs on a background thread, and the start and length values are fixed on every
            // call.
            return HttpApi.getInstance().parserData(LisXiJunDetailVo.class, "auth/report/lisdetailxijun",
                    new BsoftNameValuePair("rid", vo.id),
                    new BsoftNameValuePair("flag", String.valueOf(vo.flag)),
                    new BsoftNameValuePair("start", "1"),
                    new BsoftNameValuePair("length", "200"),
                    new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("id", loginUser.id)
            );
        }
        @Override
        protected void onPostExecute(ResultModel<LisXiJunDetailVo> result) {
            super.onPostExecute(result);
            // Failures show "加载失败" both as a toast and in emptyText, while a successful reply
            // without data shows "无".
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        setView(result.data);
                    } else {
                        Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("无");
                    }
                    // Sent on every reply with status 1 while vo.flag is 0, including one without
                    // data and each later refresh, since nothing here changes vo.flag.
                    if(vo.flag==0){
                        Intent intent = new Intent("com.dallavan.community.pub.app.report.read");
                        intent.putExtra("id", vo.id);
                        sendBroadcast(intent);
                    }
                } else {
                    result.showToast(baseContext);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("加载失败");
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("加载失败");
            }
            // Both indicators stop on every outcome, so the title spinner started in onPreExecute
            // never stays running.
            actionBar.endTitleRefresh();
            mPullRefreshScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands only the last started task to AsyncTaskUtil for cancelling, because earlier ones
        // are no longer referenced.
        AsyncTaskUtil.cancelTask(task);
    }
}
