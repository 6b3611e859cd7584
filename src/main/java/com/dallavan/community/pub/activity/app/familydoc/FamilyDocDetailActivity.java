/*
 * Shows a family doctor's details: profile, introduction, certificate images and service items
 * split into two lists. onCreate reads vo, docId and rid from the Intent, fills the profile at
 * once if vo was passed, wires four collapsible sections, then starts GetDataTask. The task calls
 * auth/sign/getDocById with docId and rid when no vo was passed, else auth/sign/getDocInfoById
 * with vo.id. In the first case the returned doctorVo becomes vo and fills the profile before
 * setView adds the expiry date, images and service items. onDestroy clears the image URL cache and
 * cancels the task.
 */
package com.dallavan.community.pub.activity.app.familydoc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.bitmap.view.NetImageView;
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

/**
 * 家医详情界面信息:个人信息，证书，服务项目
 */

public class FamilyDocDetailActivity extends BaseActivity {
    /**
     * Doctor profile, either from the Intent or from the response; whether it is null decides
     * which endpoint GetDataTask calls.
     */
    DoctorVo vo;
    /**
     * docId and rid are sent only when vo is null.
     */
    String docId;
    String rid;
    RelativeLayout infoLayout, certificateLayout, serviceitemLayout, serviceitemLayout2;
    LinearLayout certificateShowLayout, serviceitemShowLayout, serviceitemShowLayout2;
    ImageView infoArrow, certificateArrow, serviceitemArrow, serviceitemArrow2;
    TextView infoShow;
    /**
     * Certificate images, shown only when the response carries a URL for them.
     */
    NetImageView image1, image2;
    GetDataTask task;
    /**
     * Used by setView to inflate one row per service item.
     */
    LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familydoc_docdetail);
        // The cache must exist before setView adds image URLs to it and before onDestroy clears
        // it.
        urlMap = new IndexUrlCache(3);
       mLayoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vo = (DoctorVo) getIntent().getSerializableExtra("vo");
        docId = getIntent().getStringExtra("docId");
        rid = getIntent().getStringExtra("rid");
        // findView has to come before initView and setClick, which use the views it looks up.
        findView();
        // A passed vo is drawn right away; without it the profile waits for the response.
        if (vo != null) {
            initView();
        }
        setClick();
        // The task runs in both cases, because the expiry date, images and service items come only
        // from the response.
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("家医详情");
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
        infoLayout = (RelativeLayout) findViewById(R.id.infoLayout);
        certificateLayout = (RelativeLayout) findViewById(R.id.certificateLayout);
        serviceitemLayout = (RelativeLayout) findViewById(R.id.serviceitemLayout);
        serviceitemLayout2 = (RelativeLayout) findViewById(R.id.serviceitemLayout2);
        infoArrow = (ImageView) findViewById(R.id.infoArrow);
        certificateArrow = (ImageView) findViewById(R.id.certificateArrow);
        serviceitemArrow = (ImageView) findViewById(R.id.serviceitemArrow);
        serviceitemArrow2 = (ImageView) findViewById(R.id.serviceitemArrow2);
        serviceitemShowLayout = (LinearLayout) findViewById(R.id.serviceitemShowLayout);
        serviceitemShowLayout2 = (LinearLayout) findViewById(R.id.serviceitemShowLayout2);
        certificateShowLayout = (LinearLayout) findViewById(R.id.certificateShowLayout);
        infoShow = (TextView) findViewById(R.id.infoShow);
        image1 = (NetImageView) findViewById(R.id.image1);
        image2 = (NetImageView) findViewById(R.id.image2);
    }

    void initView() {
        if (vo != null) {
            // A null or empty introduction shows a placeholder; otherwise its HTML tags are
            // rendered.
            if (!TextUtils.isEmpty(vo.introduce)) {
                infoShow.setText(Html.fromHtml(vo.introduce));
            } else {
                infoShow.setText("暂无");
            }
            // The header image loads only when a URL is present; otherwise the layout's default
            // image stays.
            if (!StringUtil.isEmpty(vo.header)) {
                RoundImageView headerImage = (RoundImageView) findViewById(R.id.header);
                headerImage.setImageUrl(vo.header, 2, R.drawable.doc_header);
            }
            ((TextView) findViewById(R.id.name)).setText(vo.name);
            ((TextView) findViewById(R.id.professionaltitle))
                    .setText(StringUtil.isEmpty(vo.professionaltitle) ? "" : vo.professionaltitle);
            ((TextView) findViewById(R.id.orgname)).setText(vo.orgname);
            ((TextView) findViewById(R.id.signcount))
                    .setText(Html.fromHtml("已签<font color='#FFA600'>" + vo.signcount + "</font>人"));
            // Only sexcode 1 and 2 set an icon; any other value leaves the sex view as the layout
            // defines it.
            if (vo.sexcode == 1) {
                ((ImageView) findViewById(R.id.sex)).setImageResource(R.drawable.healthfile_man);
                findViewById(R.id.sex).setVisibility(View.VISIBLE);
            } else if (vo.sexcode == 2) {
                ((ImageView) findViewById(R.id.sex)).setImageResource(R.drawable.healthfile_woman);
                findViewById(R.id.sex).setVisibility(View.VISIBLE);
            }
        }
    }

    void setClick() {
        // Each of the four handlers reads the section's current visibility instead of keeping a
        // flag: GONE opens it with an up arrow, and any other state, INVISIBLE included, closes it
        // with a down arrow.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (infoShow.getVisibility() == View.GONE) {
                    infoArrow.setImageResource(R.drawable.arrow_up_gray);
                    infoShow.setVisibility(View.VISIBLE);
                } else {
                    infoArrow.setImageResource(R.drawable.arrow_down_gray);
                    infoShow.setVisibility(View.GONE);
                }
            }
        });
        certificateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (certificateShowLayout.getVisibility() == View.GONE) {
                    certificateArrow.setImageResource(R.drawable.arrow_up_gray);
                    certificateShowLayout.setVisibility(View.VISIBLE);
                } else {
                    certificateArrow.setImageResource(R.drawable.arrow_down_gray);
                    certificateShowLayout.setVisibility(View.GONE);
                }
            }
        });
        serviceitemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (serviceitemShowLayout.getVisibility() == View.GONE) {
                    serviceitemArrow.setImageResource(R.drawable.arrow_up_gray);
                    serviceitemShowLayout.setVisibility(View.VISIBLE);
                } else {
                    serviceitemArrow.setImageResource(R.drawable.arrow_down_gray);
                    serviceitemShowLayout.setVisibility(View.GONE);
                }
            }
        });
        serviceitemLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (serviceitemShowLayout2.getVisibility() == View.GONE) {
                    serviceitemArrow2.setImageResource(R.drawable.arrow_up_gray);
                    serviceitemShowLayout2.setVisibility(View.VISIBLE);
                } else {
                    serviceitemArrow2.setImageResource(R.drawable.arrow_down_gray);
                    serviceitemShowLayout2.setVisibility(View.GONE);
                }
            }
        });
    }

    void setView(DoctorInfo info) {
        // The expiry date is shown only when present, formatted by DateUtil as year-month-day.
        if(info.expiredate != null) {
            ((TextView) findViewById(R.id.expiredate)).setText("服务到期时间："+ DateUtil.dateFormate(info.expiredate, "yyyy-MM-dd"));
            findViewById(R.id.expiredate).setVisibility(View.VISIBLE);
        }
        if (!StringUtil.isEmpty(info.image1)) {
            image1.setImageUrl(info.image1, 3);
            // The URL is recorded in urlMap, which onDestroy clears.
            urlMap.add(-1, info.image1);
            image1.setVisibility(View.VISIBLE);
        }
        if (!StringUtil.isEmpty(info.image2)) {
            image2.setImageUrl(info.image2, 3);
            urlMap.add(-1, info.image2);
            image2.setVisibility(View.VISIBLE);
        }
        // A null or empty list adds no rows; rows are appended to the layouts, not replacing
        // earlier ones.
        if (info.serviceItems != null && info.serviceItems.size() > 0) {
            // itemVo is final so each row's listener can capture it and pass it as the "vo" extra
            // to FamilyDocSericeItemActivity.
            for (final ServiceItemVo itemVo : info.serviceItems) {
                // Inflated with no parent, so the row is attached only by the addView below.
                View convertView = mLayoutInflater.inflate(R.layout.familydoc_seriveitem_item,null);
                ((TextView) convertView.findViewById(R.id.title)).setText(itemVo.title);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(baseContext, FamilyDocSericeItemActivity.class);
                        intent.putExtra("vo", itemVo);
                        startActivity(intent);
                    }
                });
                // isfree 1 goes to the first list; any other value, 0 included, goes to the
                // second.
                if (itemVo.isfree == 1) {//免费服务
                    serviceitemShowLayout.addView(convertView);
                } else {//增值服务
                    serviceitemShowLayout2.addView(convertView);
                }
            }
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<DoctorInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
            showLoadingView();
        }

        @Override
        protected ResultModel<DoctorInfo> doInBackground(Void... params) {
            // Without a passed vo, the doctor is looked up by docId and rid; with one, only vo.id
            // is sent.
            return vo == null ? HttpApi.getInstance().parserData(DoctorInfo.class, "auth/sign/getDocById",
                    new BsoftNameValuePair("id", docId),
                    new BsoftNameValuePair("rid", rid),
                    new BsoftNameValuePair("sn", loginUser.sn))
                    : HttpApi.getInstance().parserData(DoctorInfo.class, "auth/sign/getDocInfoById",
                    new BsoftNameValuePair("id", String.valueOf(vo.id)),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<DoctorInfo> result) {
            super.onPostExecute(result);
            // The loading view goes first; a failure below shows its own view.
            hideView();
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        // A passed vo was already drawn in onCreate, so only setView runs.
                        // Otherwise doctorVo must be present, and without it the error view shows
                        // even though data arrived.
                        if (vo == null) {
                            if (result.data.doctorVo != null) {
                                vo = result.data.doctorVo;
                                initView();
                                setView(result.data);
                            } else {
                                showErrorView();
                            }
                        } else {
                            setView(result.data);
                        }
                    } else {
                        // A statue of 1 with no data shows the empty view rather than the error
                        // view.
                        showEmptyView();
                    }
                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            // This runs on every branch, ending the refresh that onPreExecute started.
            actionBar.endTitleRefresh();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the certificate image URLs that setView recorded.
        urlMap.cleanAll();
        AsyncTaskUtil.cancelTask(task);
    }

}
