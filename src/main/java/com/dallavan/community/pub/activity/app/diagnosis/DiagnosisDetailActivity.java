/*
 * Shows one visit record passed in by the calling screen and loads that visit's medicines and
 * related reports from the server. onCreate reads the DiagnosisRecord extra, findView fills the
 * header fields from it, and then GetDataTask starts. Tapping the load-state area starts a fresh
 * task as a retry. On success, setView builds one row per medicine and one per report, and a
 * report row opens the lab or examination report screen depending on its type. The record extra
 * must be present, because findView and the request both read its fields.
 */
package com.dallavan.community.pub.activity.app.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.loading.LoadViewHelper;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.report.LisReptorActivity;
import com.dallavan.community.pub.activity.app.report.RisReptorActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.diagnosis.DiagnosisDetail;
import com.dallavan.community.pub.model.app.diagnosis.DiagnosisMedicine;
import com.dallavan.community.pub.model.app.diagnosis.DiagnosisRecord;
import com.dallavan.community.pub.model.app.report.ReportHeader;
import com.dallavan.community.pub.model.app.report.ReportVo;

public class DiagnosisDetailActivity extends BaseActivity {

    /**
     * Each caption text is set to 无 when its list turns out empty; each layout receives the
     * inflated rows.
     */
    TextView medicineText, reportText;
    LinearLayout medicineLayout, reportLayout;
    /**
     * Latest load request; it is replaced on every retry and cancelled in onDestroy.
     */
    GetDataTask task;
    /**
     * Visit record from the intent extra named record; it supplies the header texts and the
     * recordId for the request.
     */
    DiagnosisRecord record;
    LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosis_detail);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read before findView, which dereferences record to fill the header.
        record = (DiagnosisRecord) getIntent().getSerializableExtra("record");
        findView();
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void findView () {
        findActionBar();
        actionBar.setTitle("就诊详情");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable () {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction (View view) {
                back();
            }
        });
        medicineLayout = (LinearLayout) findViewById(R.id.medicineLayout);
        reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
        medicineText = (TextView) findViewById(R.id.medicineText);
        reportText = (TextView) findViewById(R.id.reportText);
        ((TextView) findViewById(R.id.diagnosis)).setText(record.diagnosis);
        ((TextView) findViewById(R.id.date)).setText(record.date);
        ((TextView) findViewById(R.id.deptname)).setText(record.deptname);
        ((TextView) findViewById(R.id.hosname)).setText(record.hosname);
        // Tapping the load-state area starts a new load, which serves as a retry after an error or
        // an empty result.
        viewHelper = new LoadViewHelper(findViewById(R.id.loadLay));
        viewHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                task = new GetDataTask();
                task.execute();
            }
        });
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<DiagnosisDetail>> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<DiagnosisDetail> doInBackground (Void... params) {
            // Sends the visit's recordId together with the logged-in user's id and sn.
            return HttpApi.getInstance().parserData(DiagnosisDetail.class, "auth/diagnosis/detail",
                    new BsoftNameValuePair("recordId", record.recordId),
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn)
            );
        }

        @Override
        protected void onPostExecute (ResultModel<DiagnosisDetail> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // Content is shown when either list is present, even if it is empty; for
                    // example, medicines as an empty list and reports null still reach setView,
                    // which prints 无 in both sections. Only when both are null, or data itself is
                    // null, does the empty state appear.
                    if (result.data != null && (result.data.medicines != null || result.data.reports != null)) {
                        setView(result.data);
                        viewHelper.restore();
                    }
                    else {
                        showEmptyView();
                    }
                }
                else {
                    // A statue other than 1 and a null result both end in the same error view,
                    // which shows no server message.
                    showErrorView();
                }
            }
            else {
                showErrorView();
            }
        }
    }

    /**
     * Fills the two sections independently: a non-empty list replaces any rows already there,
     * otherwise that section's caption text becomes 无.
     */
    void setView (DiagnosisDetail vo) {
        if (vo.medicines != null && vo.medicines.size() > 0) {
            // Removing the old rows first keeps a retry from adding the same rows twice.
            medicineLayout.removeAllViews();
            for (DiagnosisMedicine medicine : vo.medicines) {
                // One row is inflated and added per medicine; days is shown as 共N天, so 7 days
                // reads 共7天.
                View view = mLayoutInflater.inflate(R.layout.diagnosis_medicine_item, null);
                ((TextView) view.findViewById(R.id.name)).setText(medicine.name);
                ((TextView) view.findViewById(R.id.route)).setText(medicine.route);
                ((TextView) view.findViewById(R.id.dose)).setText(medicine.dose);
                ((TextView) view.findViewById(R.id.frequency)).setText(medicine.frequency);
                ((TextView) view.findViewById(R.id.days)).setText("共" + medicine.days + "天");
                medicineLayout.addView(view);
            }
        }
        else {
            medicineText.setText("无");
        }
        if (vo.reports != null && vo.reports.size() > 0) {
            reportLayout.removeAllViews();
            // The loop variable is final so each row's click listener captures its own report.
            for (final ReportHeader report : vo.reports) {
                View view = mLayoutInflater.inflate(R.layout.diagnosis_report_item, null);
                ((TextView) view.findViewById(R.id.name)).setText(report.itemname);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        // Only oddnumber, hosname, itemname and hosid are copied into the ReportVo
                        // that the report screens receive under the key vo.
                        ReportVo rvo = new ReportVo();
                        rvo.oddnumber = report.oddnumber;
                        rvo.hosname = report.hosname;
                        rvo.itemname = report.itemname;
                        rvo.hosid = report.hosid;
                        // Types other than 1 and 2 leave the row without any effect when clicked.
                        if (report.type == 1) {//检验
                            Intent intent = new Intent(baseContext, LisReptorActivity.class);
                            intent.putExtra("vo", rvo);
                            startActivity(intent);
                        }
                        else if (report.type == 2) {//检查
                            Intent intent = new Intent(baseContext, RisReptorActivity.class);
                            intent.putExtra("vo", rvo);
                            startActivity(intent);
                        }
                    }
                });
                reportLayout.addView(view);
            }
        }
        else {
            reportText.setText("无");
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Only the most recent load task is cancelled, since each retry overwrites the task field.
        AsyncTaskUtil.cancelTask(task);
    }
}
