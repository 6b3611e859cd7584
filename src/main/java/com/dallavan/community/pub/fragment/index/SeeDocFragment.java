/*
 * Builds the home screen, which has a rotating banner of three local images, a two-column grid of
 * feature tiles that each open a screen, shortcuts tied to the user's signed family doctor, and a
 * list of health news. In onActivityCreated, the inflater is fetched first, then findView binds
 * views and builds the tiles, initBanner fills the banner, and two background tasks start in
 * parallel. GetDataTask loads the signed doctor into signDoc, which the doctor and consult
 * shortcuts read. GetNewsTask loads the first ten news items into layNews. Banner paging runs
 * between onResume and onPause, and onDestroy cancels both tasks and unregisters the receiver
 * registered in onAttach.
 */
package com.dallavan.community.pub.fragment.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.WebActivity;
import com.dallavan.community.pub.activity.app.FeeQuery.FeeQueryRecordActivity;
import com.dallavan.community.pub.activity.app.FeeQuery.FeeQuerySearchActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.PubAppointActivity;
import com.dallavan.community.pub.activity.app.consult.ConAddActivity;
import com.dallavan.community.pub.activity.app.familydoc.FamilyDocDetailActivity;
import com.dallavan.community.pub.activity.app.familydoc.FamilyDocSelectPeopleActivity;
import com.dallavan.community.pub.activity.app.healthfile.HealthFileActivity;
import com.dallavan.community.pub.activity.app.report.ReportActivity;
import com.dallavan.community.pub.activity.app.seek.SeekActivity;
import com.dallavan.community.pub.activity.app.queue.QueueOfHosActivity;
import com.dallavan.community.pub.activity.app.sign.PMSelectHospitalActivity;
import com.dallavan.community.pub.activity.app.sign.SignTakeNumberActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.dallavan.community.pub.model.app.onedaylist.HosVo;
import com.dallavan.community.pub.model.app.sign.SignHosVo;
import com.dallavan.community.pub.model.healthnew.HealthNew;
import com.dallavan.community.pub.model.healthnew.NewsInfo;
import com.dallavan.community.pub.util.DateUtil;
import com.dallavan.community.pub.util.LocalImageHolderView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SeeDocFragment extends BaseFragment {

    /**
     * Set in onActivityCreated before findView, because createAppView and createNewsView both
     * inflate with it.
     */
    LayoutInflater mLayoutInflater;
    Dialog builder;
    View viewDialog;
    /**
     * Kept so onDestroy can cancel the news request.
     */
    GetNewsTask getNewsTask;
    /**
     * Bound in findView, so initBanner, onResume and onPause rely on findView having run first.
     */
    ConvenientBanner convenientBanner;
    ArrayList<Integer> localBannerImages;
    LinearLineWrapLayout appLayout;
    LinearLayout layNews;
    /**
     * Stays null until GetDataTask returns a doctor with status 1; the doctor and consult click
     * handlers branch on it.
     */
    DoctorVo signDoc;
    /**
     * Replaced by a new task when the consult shortcut is tapped with no doctor loaded, so
     * onDestroy cancels whichever task is current.
     */
    GetDataTask getDataTask;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        // Paired with the unregister in onDestroy, which also clears the field.
        AppApplication.registerAppReceiver(getActivity(), broadcastReceiver, filter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.see_doctor, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // findView must run before initBanner, because it assigns convenientBanner and actionBar,
        // which the banner and GetDataTask.onPreExecute use.
        findView();
        setClick();
        initBanner();
        getDataTask = new GetDataTask();
        // Using the thread pool executor lets the doctor and news requests run at the same time
        // instead of queuing on the default serial executor.
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        getNewsTask = new GetNewsTask();
        getNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The banner shows banner2, banner3 and banner1 in that order, with the two indicator
     * drawables used for unfocused and focused pages.
     */
    void initBanner() {
        localBannerImages = new ArrayList<>();
        localBannerImages.add(R.drawable.banner2);
        localBannerImages.add(R.drawable.banner3);
        localBannerImages.add(R.drawable.banner1);
        // The holder creator gives each page a LocalImageHolderView that renders one of the
        // drawable ids in localBannerImages.
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, localBannerImages)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(
                        ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setPageTransformer(
                        ConvenientBanner.Transformer.AccordionTransformer);
    }

    @Override
    public void startHint() {
        // Only flips isLoaded the first time; no loading is triggered here.
        if (!isLoaded) {
            isLoaded = true;
        }
    }

    @Override
    public void endHint() {

    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }


    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    void setClick() {

    }

    void createAppView() {
        // Half the screen width per tile gives two tiles per row; for a 1080-pixel screen each
        // tile slot is 540 pixels.
        int laywidth = AppApplication.getWidthPixels() / 2;
        appLayout.addView(createAppView("便捷寻医",
                "总有适合你的医生医院", R.drawable.ic_bjxy, new Intent(baseContext,
                        SeekActivity.class), laywidth));
        appLayout.addView(createAppView("预约挂号", "足不出户,轻松预约",
                R.drawable.ic_yygh, new Intent(baseContext,
                        PubAppointActivity.class), laywidth));
        appLayout.addView(createAppView("排队叫号", "实时查看就医队列", R.drawable.ic_pdjh,
                new Intent(baseContext, QueueOfHosActivity.class), laywidth));
        appLayout.addView(createAppView("报告查询", "及时推送报告消息", R.drawable.ic_bgcx,
                new Intent(baseContext, ReportActivity.class), laywidth));
        // A null intent makes the tile show the not-yet-available toast when tapped instead of
        // starting a screen.
        appLayout.addView(createAppView("在线支付", "让支付变的更容易", R.drawable.ic_zxzf,
                null, laywidth));
        appLayout.addView(createAppView("健康档案", "掌上的健康档案夹", R.drawable.ic_jkda,
                new Intent(baseContext, HealthFileActivity.class), laywidth));
        appLayout.addView(createAppView("一日清单", "住院一日清单查看", R.drawable.ic_fycx,
                null, laywidth));
        appLayout.addView(createAppView("费用查询", "费用查询", R.drawable.ic_jkda,
                new Intent(baseContext, FeeQuerySearchActivity.class), laywidth));
        appLayout.addView(createAppView("签到取号", "签到取号", R.drawable.ic_jkda,
                new Intent(baseContext, PMSelectHospitalActivity.class), laywidth));
    }

    View createAppView(final String title, String info, int resid,
                       final Intent intent, int laywidth) {
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(
                R.layout.see_doc_app, null);
        LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(
                laywidth - 4, -6);
        layoutParams.setMargins(2, 2, 2, 2);
        view.setLayoutParams(layoutParams);
        ((TextView) view.findViewById(R.id.indexText)).setText(title);
        ((TextView) view.findViewById(R.id.indexInfo)).setText(info);
        ((ImageView) view.findViewById(R.id.index)).setImageResource(resid);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tiles built with a null intent, such as the payment and daily-list tiles, end in
                // the else branch.
                if (intent != null) {
                    // For the 费用查询 tile, if the application already holds fee-query hospitals, the
                    // search screen is skipped and the record screen opens for the first hospital.
                    // The local intent shadows the captured one.
                    if (title != null && title.equals("费用查询")) {
                        List<HosVo> hosVos = application.getHisFeeQueryHos();
                        if (hosVos != null && hosVos.size() > 0) {
                            Intent intent = new Intent(baseContext, FeeQueryRecordActivity.class);
                            intent.putExtra("vo", hosVos.get(0));
                            startActivity(intent);
                            return;
                        }
                    }
                    // The 签到取号 tile works the same way: with stored sign-in hospitals, it opens
                    // the take-number screen for the first one instead of hospital selection.
                    if (title != null && title.equals("签到取号")) {
                        List<SignHosVo> signHos = application.getHisSignHos();
                        if (signHos != null && signHos.size() > 0) {
                            Intent intent = new Intent(baseContext, SignTakeNumberActivity.class);
                            intent.putExtra("vo", signHos.get(0));
                            startActivity(intent);
                            return;
                        }
                    }
                    // Reached when no shortcut applied, including when the stored hospital lists
                    // are null or empty.
                    startActivity(intent);
                } else {
                    Toast.makeText(application, "功能暂未开通...", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        return view;
    }

    public void findView() {
        layNews = (LinearLayout) mainView.findViewById(R.id.lay_news);
        appLayout = (LinearLineWrapLayout) mainView
                .findViewById(R.id.appLayout);
        convenientBanner = (ConvenientBanner) mainView.findViewById(R.id.convenientBanner);
        ViewGroup.LayoutParams lp = convenientBanner.getLayoutParams();
        lp.width = AppApplication.getWidthPixels();
        // The height is one third of the width, computed as width*2/6 in integers; a width of 1080
        // gives 360.
        lp.height = lp.width * 2 / 6;
        convenientBanner.setLayoutParams(lp);
        // Must precede the setTitle call and any GetDataTask, since both use actionBar.
        findActionBar();
        actionBar.setTitle(getActivity().getResources().getString(R.string.app_name));
        ((TextView) mainView.findViewById(R.id.newsText)).setText("健康市民”531“行动计划");
        // Tiles are added here, so the grid is built only once per view creation.
        createAppView();
        mainView.findViewById(R.id.lay_my_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signDoc != null) {
                    Intent intent = new Intent(baseContext, FamilyDocDetailActivity.class);
                    // Both ids are passed as strings built from the doctor's fields.
                    intent.putExtra("docId", String.valueOf(signDoc.id));
                    intent.putExtra("rid", String.valueOf(signDoc.rid));
                    startActivity(intent);
                } else {
                    Toast.makeText(application, "请先签约医生", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mainView.findViewById(R.id.lay_con).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signDoc != null) {
                    Intent intent = new Intent(baseContext, ConAddActivity.class);
                    intent.putExtra("doctor", signDoc);
                    startActivity(intent);
                } else {
                    // With no doctor loaded, a fresh user-triggered fetch starts only if no fetch
                    // is pending. On success it opens the consult screen itself, otherwise it
                    // toasts.
                    if (getDataTask == null || getDataTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                        getDataTask = new GetDataTask(true);
                        // Unlike the initial load, this uses execute(), the default serial
                        // executor.
                        getDataTask.execute();
                    }
                }
            }
        });
        mainView.findViewById(R.id.lay_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing is reachable whether or not a doctor is already loaded.
                Intent intent = new Intent(baseContext, FamilyDocSelectPeopleActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(getNewsTask);
        // Nulling the field after unregistering keeps a later pass through here from unregistering
        // it again.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isEmpty() {
        // Always reports content, whatever has loaded.
        return false;
    }

    class GetDataTask extends AsyncTask<Void, Object, ResultModel<DoctorVo>> {
        /**
         * False for the silent load started in onActivityCreated; true when started from the
         * consult shortcut, enabling navigation and the no-doctor toast.
         */
        boolean flag;
        public GetDataTask() {
        }
        public GetDataTask(boolean flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with endTitleRefresh in onPostExecute, which runs whatever the result,
            // including null.
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<DoctorVo> doInBackground(Void... voids) {
            // Requests the signed doctor for the logged-in user, identified by id and sn.
            return HttpApi.getInstance().parserData(DoctorVo.class, "auth/doctoradvisory/signDoctor", new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<DoctorVo> result) {
            if (result != null) {
                // A status of 1 is success; any other status shows the server's message through
                // showToast, and a null result shows nothing.
                if (result.statue == 1) {
                    if (result.data != null) {
                        signDoc = result.data;
                        // The doctor is also handed to the application so other screens can read
                        // it.
                        application.setFamilyDoc(signDoc);
                        if (flag) {
                            Intent intent = new Intent(baseContext, ConAddActivity.class);
                            intent.putExtra("doctor", signDoc);
                            startActivity(intent);
                        }
                    }else {
                        // Success with no data means no doctor is signed; only a user-triggered
                        // load tells the user.
                        if (flag) {
                            Toast.makeText(application, "请先签约医生", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    result.showToast(application);
                }
            }
            actionBar.endTitleRefresh();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void createNewsView(ArrayList<HealthNew> newsArrayList) {
        // On null or empty input, the news already shown stays because removeAllViews is skipped.
        if (newsArrayList == null || newsArrayList.isEmpty()) {
            return;
        }
        // Clearing first keeps repeated loads from stacking duplicate rows.
        layNews.removeAllViews();
        for (final HealthNew item : newsArrayList) {
            View view = mLayoutInflater.inflate(R.layout.health_news_item, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView date = (TextView) view.findViewById(R.id.date);
            TextView count = (TextView) view.findViewById(R.id.count);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
            // Titles are cut by getTextLimit to a limit of 10.
            title.setText(StringUtil.getTextLimit(item.title, 10));
            // createdon is treated as epoch milliseconds.
            date.setText(DateUtil.getString(new Date(item.createdon)));
            // Rows without an image URL keep the layout's default image.
            if (!StringUtil.isEmpty(item.imgurl)) {
                image.setImageURI(Uri.parse(item.imgurl));
            }
            count.setText(String.valueOf(item.count));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the in-memory count is increased; the row's count text was set when the
                    // row was built.
                    item.count += 1;
                    Intent intent = new Intent(baseContext, WebActivity.class);
                    intent.putExtra("title", "资讯详情");
                    // The detail page address is the fixed base followed by the item's id.
                    intent.putExtra("url", "http://203.0.113.10:8081/view/newdetail/" + item.id);
                    startActivity(intent);
                }
            });
            layNews.addView(view);
        }
    }

    private class GetNewsTask extends AsyncTask<Void, Void, ResultModel<NewsInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<NewsInfo> doInBackground(Void... voids) {
            // Asks for page 1 with 10 items and an empty column, identified by the logged-in
            // user's id and sn.
            return HttpApi.getInstance().parserData(NewsInfo.class, "auth/pop/health/news", new BsoftNameValuePair("column", ""), new BsoftNameValuePair("pageNo", "1"), new BsoftNameValuePair("pageSize", "10"),
                    new BsoftNameValuePair("id", loginUser.id), new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<NewsInfo> result) {
            super.onPostExecute(result);
            // Failed or empty responses are ignored without a toast, unlike GetDataTask.
            if (result != null && result.statue == 1) {
                if (result.data != null && result.data.news != null && result.data.news.size() > 0) {
                    createNewsView(result.data.news);
                }
            }
        }
    }
}
