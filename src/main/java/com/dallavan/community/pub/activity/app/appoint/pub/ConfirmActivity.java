/*
 * Shows a booking confirmation screen and submits the appointment to the server. The screen starts
 * in one of two ways: the intent either carries an "appointNum" with the slot already chosen, or
 * it carries a "historyVo" from a past booking. In the second case, GetNumDataTask fetches the
 * doctor's schedule, and initNumData picks the first open slot. setView fills the labels and wires
 * the click handlers. Request codes 100 and 110 return a chosen person or a new slot through
 * onActivityResult, which overwrites the shared fields that SubmitTask sends. onDestroy cancels
 * the last-started instance of each task.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.AlertDialog;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.seek.MapActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DeptModelVo;
import com.dallavan.community.pub.model.DoctorVo;
import com.dallavan.community.pub.model.app.AppointNum;
import com.dallavan.community.pub.model.app.AppointNumList;
import com.dallavan.community.pub.model.app.AppointNumVo;
import com.dallavan.community.pub.model.app.PubappointHistoryVo;
import com.dallavan.community.pub.model.my.HosVo;
import com.dallavan.community.pub.model.my.MyFamilyVo;
import com.dallavan.community.pub.view.SwitchView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ConfirmActivity extends BaseActivity
{
    SwitchView        switch1;
    SwitchView        switch2;
    LinearLayout      orgLay;
    TextView          orgname;
    TextView          deptname;
    TextView          docname;
    TextView          appointtime;
    TextView          pay;
    SimpleDraweeView  header;
    RelativeLayout    familyLay;
    RelativeLayout    timebucketLay;
    TextView          realname;
    TextView          timebucket;
    TextView          submit;

    /**
     * Holds the day lists with their slots and the doctor list; it is passed whole to
     * ChooseTimeActivity so the picker can offer the other slots.
     */
    AppointNum        appointNum;
    /**
     * The slot currently selected: its startdate and enddate are shown and sent as ordertime, and
     * its reservenum is sent as numberid.
     */
    AppointNumVo      appointNumVo;
    DoctorVo          docVo;
    /**
     * Together with dutyStr, weekStr and dateStr, this describes the day of the selected slot. All
     * four are set from the intent, from initNumData or from a request-110 result.
     */
    String            payStr;
    String            dutyStr;
    String            weekStr;
    String            dateStr;
    /**
     * Sent as the hospitalid parameter; it comes from the intent extra or, on the history path,
     * from historyVo.orgcode.
     */
    String            hospitalid;
    AlertDialog       dialog;
    PubappointHistoryVo historyVo;
    GetNumDataTask    numDataTask;
    /**
     * Stays null until a person is picked; while null, both the display and the submitted patient
     * fields fall back to loginUser.
     */
    MyFamilyVo        familyVo;
    /**
     * Each progress dialog is set to null after it is dismissed, so the next task run builds a
     * fresh one.
     */
    ProgressDialog    progressDialog;
    ProgressDialog    progressDialogD;
    SubmitTask        task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pubappoint_confirm);


        // Whether this extra is present decides the path: when it is present, the screen is filled
        // straight from the intent; when it is absent, the slots are loaded from the server using
        // historyVo.
        appointNum = (AppointNum) getIntent().getSerializableExtra("appointNum");

        findView();

        if (appointNum == null) {
            historyVo = (PubappointHistoryVo)getIntent().getSerializableExtra("historyVo");
            if (historyVo != null) {
                numDataTask = new GetNumDataTask();
                numDataTask.execute();
            }else {
                // Neither extra is present, so there is nothing to confirm; the alert's only
                // button closes the dialog and finishes the activity.
                dialog = new AlertDialog(baseContext).build(false,getDialogWidth()).message("获取号源信息失败!")
                        .color(R.color.actionbar_bg).setButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
            }
        }else {
            docVo = (DoctorVo) getIntent().getSerializableExtra("docVo");
            appointNumVo = (AppointNumVo) getIntent().getSerializableExtra("appointNumVo");
            payStr = getIntent().getStringExtra("pay");
            dutyStr = getIntent().getStringExtra("duty");
            weekStr = getIntent().getStringExtra("week");
            dateStr = getIntent().getStringExtra("date");
            hospitalid = getIntent().getStringExtra("hospitalid");

            // On this path every field setView reads comes from the intent, so no network call is
            // made.
            setView();
        }

    }

    /**
     * Scans the days in list order and takes the first slot of the first day whose list is
     * non-empty, together with that day's pay, duty, week and date. For example, with days [empty,
     * [a, b], [c]], slot a is chosen. It reads historyVo, so it is only reached from
     * GetNumDataTask on the history path.
     */
    void initNumData(){
        for (AppointNumList vo : appointNum.appointdata) {
            if (vo.list != null && vo.list.size() > 0) {
                appointNumVo = vo.list.get(0);
                payStr = vo.pay;
                dutyStr = vo.duty;
                weekStr = vo.week;
                dateStr = vo.date;
                break;
            }
        }
        // No day had any slot, so the alert finishes the activity instead of showing an empty
        // form.
        if (appointNumVo == null) {
            dialog = new AlertDialog(baseContext).build(false,getDialogWidth()).message("该医生无可用排班信息!")
                    .color(R.color.actionbar_bg).setButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            dialog.show();
        }else {
            // Uses the first doctor from the response when there is one. Otherwise it builds one
            // from the history record and stores it back in appointNum.doctordata, so that
            // ChooseTimeActivity also receives a doctor.
            if (appointNum.doctordata != null && appointNum.doctordata.size() > 0) {
                docVo = appointNum.doctordata.get(0);
            }else {
                docVo = new DoctorVo();
                docVo.name = historyVo.doctorname;
                docVo.deptname = historyVo.deptname;
                docVo.deptid = historyVo.deptid;
                docVo.header = historyVo.header;
                docVo.orgid = historyVo.orgid;
                docVo.orgname = historyVo.orgname;
                docVo.code = historyVo.doctorcode;
                docVo.deptcode = historyVo.deptcode;
                appointNum.doctordata = new ArrayList<>();
                appointNum.doctordata.add(docVo);
            }
            // The hospital id is taken from the history record's orgcode, not from its orgid.
            hospitalid = historyVo.orgcode;
            setView();
        }
    }

    /**
     * Fills the doctor, time, pay and patient labels and attaches the four click handlers. It
     * needs appointNumVo to be non-null because it reads the slot's start and end times.
     */
    void setView(){
        if (docVo != null) {
            orgname.setText(docVo.orgname);
            deptname.setText(docVo.deptname);
            docname.setText(docVo.name);
        }
        appointtime.setText(dateStr + "   " + weekStr + "   " + dutyStr);
        // Pay is shown only when it is non-empty, not the literal text "null" and not "0"; for
        // example, "0" or "null" leaves the field blank, while "15" shows "15".
        pay.setText(!StringUtil.isEmpty(payStr) && !"null".equals(payStr) && !"0".equals(payStr) ? payStr : "");
        timebucket.setText(appointNumVo.startdate + " - " + appointNumVo.enddate);
        if (familyVo != null) {
            realname.setText(familyVo.realname);
            if (!StringUtil.isEmpty(familyVo.header)) {
                header.setImageURI(Uri.parse(familyVo.header));
            } else {
                header.setImageURI(Uri.parse("res:///" + R.drawable.default_header));
            }
        }else {
            realname.setText(loginUser.realname);
            if (!StringUtil.isEmpty(loginUser.header)) {
                header.setImageURI(Uri.parse(loginUser.header));
            } else {
                header.setImageURI(Uri.parse("res:///" + R.drawable.default_header));
            }
        }
        // Opens the person picker with the current selection, which may be null. The returned
        // person arrives in onActivityResult under request code 100.
        familyLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext,ChangePeoperActivity.class);
                intent.putExtra("vo",familyVo);
                startActivityForResult(intent,100);
            }
        });
        // Opens the slot picker with the whole schedule and the doctor. The choice comes back
        // under request code 110 with new slot, day and doctor values.
        timebucketLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, ChooseTimeActivity.class);
                intent.putExtra("appointNum",appointNum);
                intent.putExtra("docVo",docVo);
                intent.putExtra("activityType",1);
                startActivityForResult(intent,110);
            }
        });
        orgLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, MapActivity.class);
                // Opens the map for the doctor's organisation, passing orgid as a Long under the
                // "oid" key.
                intent.putExtra("oid",Long.valueOf(docVo.orgid));
                startActivity(intent);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new SubmitTask. The field keeps only the most recent one, and
                // that is the one onDestroy cancels.
                task = new SubmitTask();
                task.execute();
            }
        });
    }

    /**
     * Returns the constant "1" regardless of state.
     */
    public String getPayType(){
        return "1";
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约确认");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable(){
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view){
                back();
            }
        });

        orgLay = (LinearLayout)findViewById(R.id.orgLay);
        orgname = (TextView)findViewById(R.id.orgname);
        deptname = (TextView)findViewById(R.id.deptname);
        docname = (TextView)findViewById(R.id.docname);
        appointtime = (TextView)findViewById(R.id.appointtime);
        pay = (TextView)findViewById(R.id.pay);
        realname = (TextView)findViewById(R.id.realname);
        header = (SimpleDraweeView)findViewById(R.id.header);
        timebucket = (TextView)findViewById(R.id.timebucket);
        familyLay = (RelativeLayout)findViewById(R.id.familyLay);
        timebucketLay = (RelativeLayout)findViewById(R.id.timebucketLay);
        submit = (TextView)findViewById(R.id.submit);
        switch1 = (SwitchView)findViewById(R.id.switch1);
        switch1.setSwitchText("初诊", "复诊");
        ((TextView) findViewById(R.id.payText)).setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same name and avatar rule as setView, but for the given person; an empty header
     * falls back to the default drawable.
     */
    void changHeaderView(MyFamilyVo vo){
        realname.setText(vo.realname);
        if (!StringUtil.isEmpty(vo.header)) {
            header.setImageURI(Uri.parse(vo.header));
        }else {
            header.setImageURI(Uri.parse("res:///" + R.drawable.default_header));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, so the current selection is
        // kept unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The returned person replaces familyVo, but the name and avatar are redrawn
                    // only when it is non-null.
                    familyVo = (MyFamilyVo) data.getSerializableExtra("data");
                    if (familyVo != null) {
                        changHeaderView(familyVo);
                    }
                    break;
                case 110:
                    // Overwrites every slot and doctor field with the picker's result and repeats
                    // setView's label logic. The click listeners are not re-attached because they
                    // read the fields at click time.
                    appointNumVo = (AppointNumVo)data.getSerializableExtra("appointNumVo");
                    payStr = data.getStringExtra("pay");
                    dutyStr = data.getStringExtra("duty");
                    weekStr = data.getStringExtra("week");
                    dateStr = data.getStringExtra("date");
                    docVo = (DoctorVo) data.getSerializableExtra("docVo");
                    orgname.setText(docVo.orgname);
                    deptname.setText(docVo.deptname);
                    docname.setText(docVo.name);
                    appointtime.setText(dateStr + "   " + weekStr + "   " + dutyStr);
                    pay.setText(!StringUtil.isEmpty(payStr) && !"null".equals(payStr) && !"0".equals(payStr) ? payStr : "");
                    timebucket.setText(appointNumVo.startdate + " - " + appointNumVo.enddate);
                    break;
            }
        }
    }

    /**
     * Loads the doctor's schedule for the history path and hands a non-empty result to
     * initNumData; an empty or failed result ends in an alert or a toast.
     */
    private class GetNumDataTask extends AsyncTask<Void,Void,ResultModel<ArrayList<AppointNumList>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts the title refresh indicator; onPostExecute ends it on every outcome.
            actionBar.startTitleRefresh();
            if (progressDialogD == null) {
                progressDialogD = new ProgressDialog(baseContext).build(false,getDialogWidth()).message("数据加载中...");
            }
            progressDialogD.show();
        }

        @Override
        protected ResultModel<ArrayList<AppointNumList>> doInBackground(Void... params) {

            // Queries the schedule with the doctor and department identifiers from the history
            // record, plus the logged-in user's id and sn.
            return HttpApi.getInstance().parserArray(AppointNumList.class, "auth/appoint/pub/listbydoctornew",
                    new BsoftNameValuePair("did", historyVo.doctorid),
                    new BsoftNameValuePair("orgid", historyVo.orgid),
                    new BsoftNameValuePair("doctorcode", historyVo.doctorcode),
                    new BsoftNameValuePair("deptcode", historyVo.deptcode),
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AppointNumList>> result) {
            super.onPostExecute(result);
            if (progressDialogD != null) {
                progressDialogD.dismiss();
                progressDialogD = null;
            }
            if (result != null) {
                // A statue of 1 is treated as success here; any other value shows the server's
                // message through showToast and leaves the form unfilled.
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        // Wraps the list in a new AppointNum with only appointdata set;
                        // initNumData then fills in the doctor list.
                        appointNum = new AppointNum();
                        appointNum.appointdata = result.list;
                        initNumData();
                    } else {
                        dialog = new AlertDialog(baseContext).build(false,getDialogWidth()).message("该医生已无号源!")
                                .color(R.color.actionbar_bg).setButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                // A null result is treated as a failed request and shown as a short toast; the
                // screen stays open.
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            actionBar.endTitleRefresh();
        }

    }

    /**
     * Sends the booking built from the current shared fields. On success it records the department
     * and hospital, notifies listeners and moves to the next screen.
     */
    private class SubmitTask extends AsyncTask<Void,Void,ResultModel<NullModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext).build(false,getDialogWidth()).message("提交中...");
            }
            progressDialog.show();
        }

        /**
         * The ordertime value joins start and end with "-" and no spaces, unlike the " - " used on
         * screen, for example "08:00-08:30".
         */
        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            // Patient data comes from the chosen family member, or from the logged-in user if none is chosen
            return HttpApi.getInstance().parserData(NullModel.class, "auth/appoint/pub/submit",
                    new BsoftNameValuePair("cardtype", familyVo == null ? loginUser.cardtype : familyVo.cardtype),
                    new BsoftNameValuePair("idcard", familyVo == null ? loginUser.idcard : familyVo.idcard),
                    new BsoftNameValuePair("relaname", familyVo == null ? loginUser.realname : familyVo.realname),
                    new BsoftNameValuePair("mobile", familyVo == null ? loginUser.mobile : familyVo.mobile),
                    new BsoftNameValuePair("numberid", appointNumVo.reservenum),
                    new BsoftNameValuePair("hospitalid", hospitalid),
                    new BsoftNameValuePair("doctorname", docVo.name),
                    new BsoftNameValuePair("doctorcode", docVo.code),
                    new BsoftNameValuePair("deptcode", docVo.deptcode),
                    new BsoftNameValuePair("deptname", docVo.deptname),
                    new BsoftNameValuePair("orgname", docVo.orgname),
                    new BsoftNameValuePair("orgid", docVo.orgid),
                    new BsoftNameValuePair("duty", dutyStr),
                    new BsoftNameValuePair("orderdate", dateStr),
                    new BsoftNameValuePair("ordertime", appointNumVo.startdate+"-"+appointNumVo.enddate),
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                // The success alert waits for the user's tap, so the history updates, the
                // broadcast and the navigation all happen only after confirmation.
                if (result.statue == 1) {
                    dialog = new AlertDialog(baseContext).build(false,getDialogWidth()).message("预约成功！")
                            .color(R.color.actionbar_bg).setButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The department and hospital are added to the application's
                                    // appointment history only when the doctor has a non-empty
                                    // deptid.
                                    if (!StringUtil.isEmpty(docVo.deptid)) {
                                        DeptModelVo deptVo = new DeptModelVo();
                                        deptVo.id = docVo.deptid;
                                        deptVo.orgid = docVo.orgid;
                                        deptVo.title = docVo.deptname;
                                        deptVo.code = docVo.deptcode;
                                        application.addHisAppointDept(deptVo);

                                        HosVo hosVo = new HosVo();
                                        hosVo.id = docVo.orgid;
                                        hosVo.title = docVo.orgname;
                                        application.addHisAppointHos(hosVo);
                                    }
                                    // Broadcasts the confirm action so any registered receiver can
                                    // react to the new booking. It then opens
                                    // PubAppointNoetActivty and finishes this screen so that back
                                    // does not return to it.
                                    sendBroadcast(new Intent("com.dallavan.community.pub.pubappoint.confirm"));
                                    Intent intent = new Intent(baseContext,PubAppointNoetActivty.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    dialog.show();
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the schedule load and the last submit so that their callbacks do not touch this
        // activity's views after it is destroyed.
        AsyncTaskUtil.cancelTask(numDataTask);
        AsyncTaskUtil.cancelTask(task);
    }
}
