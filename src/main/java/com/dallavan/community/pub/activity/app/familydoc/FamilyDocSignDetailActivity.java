/*
 * Shows the details of one family-doctor signing. onCreate reads "docId" and "rid" from the
 * launching intent and starts GetDataTask. The task posts them, with the logged-in user's sn, to
 * the "auth/sign/getDocById" endpoint off the main thread, then fills the views on the main
 * thread. The first successful result stores the doctor in vo and fills the doctor block once. The
 * signing period and one clickable row per service item are added from every result. Tapping the
 * doctor block or a row opens a detail screen with that object as the "vo" extra.
 */
package com.dallavan.community.pub.activity.app.familydoc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.familydoc.DoctorInfo;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.dallavan.community.pub.model.app.familydoc.ServiceItemVo;
import com.dallavan.community.pub.util.DateUtil;

public class FamilyDocSignDetailActivity extends BaseActivity {

    RelativeLayout serviceitemLayout;
    LinearLayout serviceitemShowLayout;
    GetDataTask task;
    TextView tvPeriod;
    /**
     * Null until the first result that carries a doctorVo. onPostExecute uses it to fill the
     * doctor block only once, and the doctor-block click uses it to do nothing before data has
     * arrived.
     */
    DoctorVo vo;
    /**
     * Taken from the intent extras and sent unchanged as the "id" and "rid" request parameters. A
     * missing extra leaves the value null.
     */
    String docId;
    String rid;
    LinearLayout layDocInfo;

    LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familydoc_sign_detail);

        // The cache is created before the task starts so the header image loaded in initView has a
        // cache. onDestroy clears it.
        urlMap = new IndexUrlCache(3);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        docId = getIntent().getStringExtra("docId");
        rid = getIntent().getStringExtra("rid");

        // findView must run before setClick and before the task starts, since both use the views
        // and the action bar it looks up.
        findView();
        setClick();
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("签约详情");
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
        serviceitemLayout = (RelativeLayout) findViewById(R.id.serviceitemLayout);
        serviceitemShowLayout = (LinearLayout) findViewById(R.id.serviceitemShowLayout);
        layDocInfo = (LinearLayout) findViewById(R.id.lay_doc_info);
        tvPeriod = (TextView) findViewById(R.id.tv_period);
    }

    /**
     * Fills the doctor block from vo. An empty header URL keeps the layout's own image. The sign
     * count is wrapped in HTML so only the number is orange: a signcount of 12 shows "已签12人" with
     * 12 coloured.
     */
    void initView() {
        if (vo != null) {
            if (!StringUtil.isEmpty(vo.header)) {
                ((RoundImageView) findViewById(R.id.header))
                        .setImageUrl(vo.header, 2, R.drawable.doc_header);
            }

            ((TextView) findViewById(R.id.name)).setText(vo.name);
            ((TextView) findViewById(R.id.professionaltitle))
                    .setText(StringUtil.isEmpty(vo.professionaltitle) ? ""
                            : vo.professionaltitle);
            ((TextView) findViewById(R.id.orgname)).setText(vo.orgname);
            ((TextView) findViewById(R.id.signcount)).setText(Html
                    .fromHtml("已签<font color='#FFA600'>" + vo.signcount
                            + "</font>人"));
            // Only sexcode 1 or 2 sets the icon and makes it visible. Any other value leaves the
            // icon as the layout defines it.
            if (vo.sexcode == 1) {
                ((ImageView) findViewById(R.id.sex))
                        .setImageResource(R.drawable.healthfile_man);
                findViewById(R.id.sex).setVisibility(View.VISIBLE);
            } else if (vo.sexcode == 2) {
                ((ImageView) findViewById(R.id.sex))
                        .setImageResource(R.drawable.healthfile_woman);
                findViewById(R.id.sex).setVisibility(View.VISIBLE);
            }
        }
    }

    void setClick() {
        layDocInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the load succeeds, vo is null and a tap is ignored.
                if (vo != null) {
                    Intent intent = new Intent(baseContext,
                            FamilyDocDetailActivity.class);
                    intent.putExtra("vo", vo);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The period is shown only when both dates are present, for example "2020-01-01 至 2021-01-01".
     * Item rows are appended to serviceitemShowLayout without removing rows already there.
     */
    void setView(DoctorInfo info) {
        if (info.expiredate != null && info.signdate != null) {
            String start = DateUtil.dateFormate(info.signdate,
                    "yyyy-MM-dd");
            String exp = DateUtil.dateFormate(info.expiredate,
                    "yyyy-MM-dd");
            tvPeriod.setText(start + " 至 " + exp);
        }
        if (info.serviceItems != null && info.serviceItems.size() > 0) {
            // itemVo is final so each row's click handler captures its own item.
            for (final ServiceItemVo itemVo : info.serviceItems) {
                View view = mLayoutInflater.inflate(
                        R.layout.familydoc_seriveitem_item, null);
                TextView txtTitle = (TextView) view.findViewById(R.id.title);
                txtTitle.setText(itemVo.title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(baseContext,
                                FamilyDocSericeItemActivity.class);
                        intent.putExtra("vo", itemVo);
                        startActivity(intent);
                    }
                });
                serviceitemShowLayout.addView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the image cache created in onCreate and stops a load still running.
        urlMap.cleanAll();
        AsyncTaskUtil.cancelTask(task);
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<DoctorInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both loading indicators start here. onPostExecute ends the title refresh on every
            // branch.
            actionBar.startTitleRefresh();
            showLoadingView();
        }
         @Override
        protected ResultModel<DoctorInfo> doInBackground(Void... params) {
            // The request always sends type "1" and the current user's sn together with the two
            // intent values.
            return HttpApi.getInstance().parserData(DoctorInfo.class, "auth/sign/getDocById",
                    new BsoftNameValuePair("id", docId),
                    new BsoftNameValuePair("rid", rid),

                    new BsoftNameValuePair("type", "1"), new BsoftNameValuePair(
                            "sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<DoctorInfo> result) {
            super.onPostExecute(result);
            // A null result or a statue other than 1 shows the error view, and null data shows the
            // empty view. On the first load, a missing doctorVo also shows the error view. Once vo
            // is set, later results only update the period and item rows.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        if (vo == null) {
                            if (result.data.doctorVo != null) {
                                vo = result.data.doctorVo;
                                initView();
                                setView(result.data);
                            }else{
                                showErrorView();
                            }
                        }else{
                            setView(result.data);
                        }
                    } else {
                        showEmptyView();
                    }

                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            actionBar.endTitleRefresh();
        }

    }

}
