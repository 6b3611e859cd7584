/*
 * Shows the detail of one registration record. The record arrives as the SignOrderListVo "vo"
 * extra, and its regRecordId is sent with the session's sn to the sign-ticket detail endpoint. The
 * reply fills the department, queue and patient fields, while the doctor, time and fee fields come
 * from the intent's record. That means signOrderListVo has to stay set until the task finishes.
 * When the reply has points, they are listed, the location block is shown, and tapping any row
 * opens MapActivity for one fixed hospital id.
 */
package com.dallavan.community.pub.activity.app.sign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.adapter.sign.SignRegisterlistAdapter;
import com.dallavan.community.pub.activity.app.seek.MapActivity;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.signmark.SignListDetailVo;
import com.dallavan.community.pub.model.app.signmark.SignOrderListVo;
import com.dallavan.community.pub.model.my.HosVo;
import com.dallavan.community.pub.view.MaxListView;

/**
 * 签到券分页面挂号单
 */
public class SignRegisterListActivity extends BaseActivity {
    private RelativeLayout rl_location;
    private TextView tv_department, tv_room, tv_doc_name, tv_order_time, tv_queue_num, tv_department_num;
    private TextView tv_name, tv_sex, tv_age, tv_medicine, tv_take_num;
    private SignRegisterlistAdapter signRegisterlistAdapter;
    /**
     * The record from the intent. onPostExecute reads it again for the doctor name, registration
     * date and both fees.
     */
    private SignOrderListVo signOrderListVo;
    private SignRegisterListAsyncTask signRegisterListAsyncTask;
    private MaxListView lv_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_register_list);

        findView();
        findView();
        initIDListener();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("挂号单");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }

            @Override
            public void performAction(View view) {
                back();
            }
        });
    }

    /**
     * Binds views only and sets no listeners. The list's item listener is attached after the reply
     * arrives.
     */
    private void initIDListener() {
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_room = (TextView) findViewById(R.id.tv_room);
        tv_doc_name = (TextView) findViewById(R.id.tv_doc_name);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_queue_num = (TextView) findViewById(R.id.tv_queue_num);
        tv_department_num = (TextView) findViewById(R.id.tv_department_num);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_medicine = (TextView) findViewById(R.id.tv_medicine);
        tv_take_num = (TextView) findViewById(R.id.tv_take_num);
        lv_listview = (MaxListView) findViewById(R.id.lv_listview);

    }

    private void initData() {

        signOrderListVo = (SignOrderListVo) getIntent().getSerializableExtra("vo");
        // Without the vo extra, no request is made and every field keeps the layout's text.
        if (signOrderListVo != null) {
            signRegisterListAsyncTask = new SignRegisterListAsyncTask();
            signRegisterListAsyncTask.execute(signOrderListVo.regRecordId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the detail task, null if no request was made, to the cancel helper on teardown.
        AsyncTaskUtil.cancelTask(signRegisterListAsyncTask);
    }


    class SignRegisterListAsyncTask extends AsyncTask<String, Void, ResultModel<SignListDetailVo>> {
        /**
         * Runs on the UI thread before the request and shows the loading view.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<SignListDetailVo> doInBackground(String... params) {
            // Sends the session's sn and the record's regRecordId as regrecordid, and parses the
            // reply as SignListDetailVo.
            return HttpApi.getInstance().parserData(SignListDetailVo.class,
                    "auth/signticket/getSignTicketDetail",
                    new BsoftNameValuePair("sn", loginUser.sn ),
                    new BsoftNameValuePair("regrecordid", params[0]));
        }

        @Override
        protected void onPostExecute(ResultModel<SignListDetailVo> result) {
            // Only status 1 with non-null data changes the screen. Every other outcome leaves the
            // fields as they were and shows no message.
            if (result.statue == 1) {
                if (result.data != null) {
                    SignListDetailVo signVo = result.data;

                    tv_department.setText(signVo.deptName);
                    tv_room.setText(signVo.regDeptName);
                    tv_doc_name.setText(signOrderListVo.doctorName);
                    tv_order_time.setText(signOrderListVo.regDate);
                    tv_queue_num.setText(signVo.queueNo);
                    tv_department_num.setText(signVo.clinicNo);
                    tv_name.setText(signVo.name);

                    tv_medicine.setText(signOrderListVo.diagoniseFee);
                    tv_take_num.setText(signOrderListVo.regFee);
                    // A sex code of "2" shows female and "1" shows male. Any other value, null
                    // included, leaves the layout's text.
                    if ("2".equals(signVo.sex)) {
                        tv_sex.setText("女");
                    } else if ("1".equals(signVo.sex)) {
                        tv_sex.setText("男");
                    }

                    tv_age.setText(signVo.age);

                    // The location block and the list stay as the layout has them unless the reply
                    // carries at least one point.
                    if (signVo.points != null && signVo.points.size() > 0) {
                        signRegisterlistAdapter = new SignRegisterlistAdapter(SignRegisterListActivity.this, signVo.points);
                        rl_location.setVisibility(View.VISIBLE);
                        lv_listview.setAdapter(signRegisterlistAdapter);
                        // Every row opens the map for the same hospital, whatever position was
                        // tapped. The HosVo it sends carries only an id, set to a fixed value.
                        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                HosVo hotHospitalVo = new HosVo();
                                hotHospitalVo.id = "ba139aaa-2380-4cbb-93b1-3640108fa5be";
                                Intent intent = new Intent(SignRegisterListActivity.this, MapActivity.class);
                                intent.putExtra("vo", hotHospitalVo);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }


        }
    }
}
