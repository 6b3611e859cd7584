/*
 * Shows a payment screen for a sign-in ticket: it reads an org id and a patient id from the
 * launching intent, fetches a fee breakdown in the background, and fills the amount fields.
 * onCreate binds the views first and then starts GetDataTask, whose onPostExecute calls setView to
 * write into those views. Any of the six views in a payment channel's row selects that channel's
 * check box and clears the other two. The task reference is kept so onDestroy can hand it to
 * AsyncTaskUtil.cancelTask.
 */
package com.dallavan.community.pub.activity.app.sign;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.signmark.SignPayDataVo;

/**
 * 移动签：缴费界面
 */
public class PMPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row containers for the three payment channels. Each one is a click target that onClick maps
     * to its channel.
     */
    private RelativeLayout rl_alipay, rl_weixin, rl_yinlian;
    private TextView tv_alipay_t,tv_alipay_b,tv_weixin_t,tv_weixin_b,tv_yinlian_t,tv_yinlian_b;
    private ImageView iv_alipay, iv_weixin, iv_yinlian;
    private CheckBox cb_alipay, cb_weixin, cb_yinlian;
    private LinearLayout ll_alipay, ll_weixin, ll_yinlian;
    /**
     * Fee breakdown fields that setView fills. They have no click listeners. tv_money repeats the
     * self-pay amount shown in tv_cash.
     */
    private TextView tv_total, tv_cash, tv_count, tv_overall;
    private TextView tv_money;
    /**
     * Read from the intent extras orgid and patientid. Both must be non-empty for the fee request
     * to be sent.
     */
    private String origId;
    private String patientId;
    /**
     * Null when onCreate skipped the request. onDestroy passes it to AsyncTaskUtil.cancelTask
     * either way.
     */
    GetDataTask getDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pm_pay);

        origId = getIntent().getStringExtra("orgid");
        patientId = getIntent().getStringExtra("patientid");

        findView();
        initIDListener();

        // If either id is missing, no request is made and the amount views keep whatever text the
        // layout gives them.
        if (!StringUtil.isEmpty(origId)&&!StringUtil.isEmpty(patientId)) {
            getDataTask = new GetDataTask();
            getDataTask.execute(origId,patientId);
        }
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("支付");
        // The back action only calls back(). No request state is touched here.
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
     * Binds every view that setView and onClick use and registers this activity as the click
     * listener on all eighteen channel views. The five amount views are bound without a listener.
     */
    private void initIDListener() {
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_alipay.setOnClickListener(this);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_weixin.setOnClickListener(this);
        rl_yinlian = (RelativeLayout) findViewById(R.id.rl_yinlian);
        rl_yinlian.setOnClickListener(this);

        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        ll_alipay.setOnClickListener(this);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_weixin.setOnClickListener(this);
        ll_yinlian = (LinearLayout) findViewById(R.id.ll_yinlian);
        ll_yinlian.setOnClickListener(this);

        tv_alipay_t = (TextView) findViewById(R.id.tv_alipay_t);
        tv_alipay_t.setOnClickListener(this);
        tv_alipay_b = (TextView) findViewById(R.id.tv_alipay_b);
        tv_alipay_b.setOnClickListener(this);
        tv_weixin_t = (TextView) findViewById(R.id.tv_weixin_t);
        tv_weixin_t.setOnClickListener(this);
        tv_weixin_b = (TextView) findViewById(R.id.tv_weixin_b);
        tv_weixin_b.setOnClickListener(this);
        tv_yinlian_t = (TextView) findViewById(R.id.tv_yinlian_t);
        tv_yinlian_t.setOnClickListener(this);
        tv_yinlian_b = (TextView) findViewById(R.id.tv_yinlian_b);
        tv_yinlian_b.setOnClickListener(this);
        
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        iv_alipay.setOnClickListener(this);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_weixin.setOnClickListener(this);
        iv_yinlian = (ImageView) findViewById(R.id.iv_yinlian);
        iv_yinlian.setOnClickListener(this);

        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
        cb_alipay.setOnClickListener(this);
        cb_weixin = (CheckBox) findViewById(R.id.cb_weixin);
        cb_weixin.setOnClickListener(this);
        cb_yinlian = (CheckBox) findViewById(R.id.cb_yinlian);
        cb_yinlian.setOnClickListener(this);

        tv_total = (TextView) findViewById(R.id.tv_total_money);
        tv_cash = (TextView) findViewById(R.id.tv_cash_pay);
        tv_count = (TextView) findViewById(R.id.tv_count_pay);
        tv_overall = (TextView) findViewById(R.id.tv_overall_pay);
        tv_money = (TextView) findViewById(R.id.tv_money);
    }

    @Override
    public void onClick(View v) {
        // The three case groups act like one radio group: each leaves exactly one box checked.
        // Clicks on the check box itself also arrive here after the box has toggled itself. So a
        // second tap on an already checked box unchecks it first, and setChecked(true) then checks
        // it again, leaving it selected.
        switch (v.getId()) {
            case R.id.rl_alipay:
            case R.id.iv_alipay:
            case R.id.ll_alipay:
            case R.id.tv_alipay_t:
            case R.id.tv_alipay_b:
            case R.id.cb_alipay:
                cb_alipay.setChecked(true);
                cb_weixin.setChecked(false);
                cb_yinlian.setChecked(false);
                break;
            case R.id.rl_weixin:
            case R.id.iv_weixin:
            case R.id.ll_weixin:
            case R.id.tv_weixin_t:
            case R.id.tv_weixin_b:
            case R.id.cb_weixin:
                cb_alipay.setChecked(false);
                cb_weixin.setChecked(true);
                cb_yinlian.setChecked(false);
                break;
            case R.id.rl_yinlian:
            case R.id.iv_yinlian:
            case R.id.ll_yinlian:
            case R.id.tv_yinlian_t:
            case R.id.tv_yinlian_b:
            case R.id.cb_yinlian:
                cb_alipay.setChecked(false);
                cb_weixin.setChecked(false);
                cb_yinlian.setChecked(true);
                break;
        }
    }

    /**
     * Fills the fee fields in two passes, first from the top-level totalFee and selfPay strings
     * and then from the labelled items. A matching item therefore overrides the total written in
     * the first pass. For example, totalFee "100.00" plus a total-labelled item with value "98.00"
     * ends with "98.00" shown. Empty strings and a null or empty list leave the views as they
     * were.
     */
    private void setView(SignPayDataVo data) {
        if (!StringUtil.isEmpty(data.totalFee)) {
            tv_total.setText(data.totalFee);
        }
        if (!StringUtil.isEmpty(data.selfPay)) {
            tv_cash.setText(data.selfPay);
            tv_money.setText(data.selfPay);
        }
        // Items are matched by exact display name against three fixed labels that fill tv_total,
        // tv_overall and tv_count. Null entries are skipped, and items with any other label are
        // ignored.
        if (data.items!=null&&data.items.size()>0) {
            for (int i = 0; i < data.items.size(); i++) {
                if (data.items.get(i)!=null) {
                    if (data.items.get(i).displayName.equals("费用总金额")) {
                        tv_total.setText(data.items.get(i).value);
                    }
                    if (data.items.get(i).displayName.equals("统筹支付")) {
                        tv_overall.setText(data.items.get(i).value);
                    }
                    if (data.items.get(i).displayName.equals("账户支付")) {
                        tv_count.setText(data.items.get(i).value);
                    }
                }
            }
        }
    }

    /**
     * 获取数据
     */
    class GetDataTask extends AsyncTask<String, Void, ResultModel<SignPayDataVo>> {
        /**
         * Runs on the UI thread before the request and shows the loading view that onPostExecute
         * hides.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<SignPayDataVo> doInBackground(String... params) {
            // Sends the session's sn plus the two ids, in the order onCreate passed them (org
            // first, patient second), to the pay-item endpoint and parses the reply as
            // SignPayDataVo.
            return HttpApi.getInstance().parserData(SignPayDataVo.class,
                    "auth/signticket/getPayTradeItem",
                    new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("orgid", params[0]),
                    new BsoftNameValuePair("patientid",params[1]));
        }

        @Override
        protected void onPostExecute(ResultModel<SignPayDataVo> result) {
            // The loading view goes in every case. Only status 1 with non-null data updates the
            // screen. Any other status, and status 1 with null data, both show the same failure
            // toast.
            hideView();
            if (result.statue == 1) {
                if (result.data != null) {
                    setView(result.data);
                } else {
                    Toast.makeText(baseContext, "请求失败", Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so any request still pending is handed to the cancel helper
        // when the screen is torn down.
        AsyncTaskUtil.cancelTask(getDataTask);
    }
}
