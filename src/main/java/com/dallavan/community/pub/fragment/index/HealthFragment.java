/*
 * Builds a health home screen inside a fragment. When the view is created it binds the widgets and
 * adds two half-width web tiles and five quarter-width calculator and assessment tiles. It also
 * wires the rows that open the monitoring screens. The first startHint call runs IndexTask on the
 * thread pool and subscribes the fragment to EventBus, and every MonDataVo event posted after that
 * runs a fresh IndexTask. IndexTask fetches the index record for the logged-in user, keeps it in
 * indexHealthVo, and fills the news line and the latest monitor readings. The service button and
 * the call dialog read the hotline from that shared record, so they depend on a successful load.
 */
package com.dallavan.community.pub.fragment.index;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.WebActivity;
import com.dallavan.community.pub.activity.app.assess.TumorAssessActivity;
import com.dallavan.community.pub.activity.app.healthtools.CalculateActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonTZActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonXTActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonXYActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonYDActivity;
import com.dallavan.community.pub.activity.app.news.NewsActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.healthnew.IndexHealthVo;
import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;
import com.dallavan.community.pub.model.monitor2.MonDataVo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HealthFragment extends BaseFragment {
    /**
     * Obtained in onActivityCreated and used by showPhone and both tile builders, so none of them
     * may run before onActivityCreated.
     */
    LayoutInflater mLayoutInflater;
    /**
     * appLayout receives the web tiles from createAppView() and appLayTool receives the calculator
     * tiles from createToolView(); both are filled once, from findView.
     */
    LinearLineWrapLayout appLayout;
    LinearLineWrapLayout appLayTool;

    /**
     * Recreated on every showPhone call; it is kept as a field so the ok and no button listeners
     * can dismiss the current instance.
     */
    Dialog builder;
    View viewDialog;
    ImageView btnService;

    /**
     * Placeholder images for the four monitor rows; setHealthMonitor hides each one only when a
     * reading of its type arrives.
     */
    ImageView ivXY;
    ImageView ivXT;
    ImageView ivYD;
    ImageView ivTZ;

    TextView tvJKZX, tvXY, tvXT, tvYD, tvTZ;

    /**
     * Null until an IndexTask finishes with status 1 and data, then holds the latest record; the
     * service button, the call dialog and the news click all read it at click time.
     */
    IndexHealthVo indexHealthVo;

    /**
     * Registers broadcastReceiver with the host activity; onDestroy unregisters it and nulls the
     * field, so the unregister call runs at most once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter();
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

        }
    };

    /**
     * The most recently started load; the service button checks its status before starting
     * another, and onDestroy cancels it.
     */
    IndexTask indexTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.health, container,
                false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // findView must run before setClick, because setClick calls setOnClickListener on
        // btnService, which findView assigns; in the reverse order that call would hit null.
        findView();
        setClick();
    }

    /**
     * Guarded by isLoaded so only the first call loads data and registers with EventBus; later
     * calls do nothing. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead
     * of queuing behind them on the serial default executor.
     */
    @Override
    public void startHint() {
        if (!isLoaded) {
            indexTask = new IndexTask();
            indexTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            EventBus.getDefault().register(this);
            isLoaded = true;
        }
    }

    @Override
    public void endHint() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void setClick() {
        mainView.findViewById(R.id.lay_jkzx).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(baseContext,
                                NewsActivity.class);
                        startActivity(intent);
                    }
                });
        btnService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With a hotline present the call dialog opens. Otherwise a reload starts only
                // when no task exists or the last one has FINISHED, so repeated taps during a
                // pending load do not stack requests.
                if (null != indexHealthVo && !TextUtils.isEmpty(indexHealthVo.hotline)){
                    showPhone(indexHealthVo.hotline);
                } else if (indexTask == null
                        || indexTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // No hotline loaded yet: reload the index data
                    indexTask = new IndexTask();
                    indexTask
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // The lay_xl row opens MonYDActivity; its reading is shown in tvYD and ivYD, which
        // findView binds to the tv_xl_info and iv_xl_note ids.
        mainView.findViewById(R.id.lay_xl).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(baseContext,
                                MonYDActivity.class);
                        startActivity(intent);
                    }
                });
        mainView.findViewById(R.id.lay_xy).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(baseContext,
                                MonXYActivity.class);
                        startActivity(intent);
                    }
                });

        mainView.findViewById(R.id.lay_xt).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(baseContext,
                                MonXTActivity.class);
                        startActivity(intent);
                    }
                });
        mainView.findViewById(R.id.lay_tz).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(baseContext,
                                MonTZActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Not cancelable, so only the ok or no buttons close the dialog. The content width is 85% of
     * the screen, e.g. 1080 px gives 1080 * 85 / 100 = 918 px, and the height wraps the content.
     */
    void showPhone(final String phone) {
        builder = new Dialog(baseContext, R.style.alertDialogTheme);
        builder.setCancelable(false);
        builder.show();
        viewDialog = mLayoutInflater.inflate(R.layout.health_phone_alert, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AppApplication.getWidthPixels() * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        builder.setContentView(viewDialog, layoutParams);

        ((TextView) viewDialog.findViewById(R.id.phone))
                .setText(String.valueOf(phone));
        viewDialog.findViewById(R.id.ok).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        builder.dismiss();
                        // From API 23 on, CALL_PHONE is a runtime permission. The code only checks
                        // it: when granted it places the call, otherwise it shows a short toast
                        // and dials nothing. Below API 23 the permission is granted at install
                        // time, so the call starts directly. Both branches dial
                        // indexHealthVo.hotline, the same value the service button passes in as
                        // phone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int checkCAllPhonePermission = getActivity()
                                    .checkSelfPermission(
                                            Manifest.permission.CALL_PHONE);
                            if (checkCAllPhonePermission == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:"+indexHealthVo.hotline));
                                getActivity().startActivity(intent);
                            } else {
                                Toast.makeText(baseContext, "拨号失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:"+indexHealthVo.hotline));
                            getActivity().startActivity(intent);
                        }
                    }
                });
        viewDialog.findViewById(R.id.no).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        builder.dismiss();
                    }
                });
    }

    /**
     * Each tile gets half the screen width, e.g. 1080 / 2 = 540 px. createAppView subtracts 4 for
     * its 2 px margins on each side, so each tile stays 540 px wide including margins and two fit
     * in a row.
     */
    void createAppView() {
        int laywidth = AppApplication.getWidthPixels() / 2;
        Intent web1 = new Intent(baseContext, WebActivity.class);
        web1.putExtra("title", "症状自查");
        web1.putExtra("url", "http://203.0.113.1:14188/intelligenceserver/view/index");
        appLayout.addView(createAppView("症状自查", R.drawable.ic_health_zzzc, web1,
                laywidth));
        Intent web = new Intent(baseContext, WebActivity.class);
        web.putExtra("title", "健康百科");
        web.putExtra("url", "http://203.0.113.1:14188/ckbserver/view/index");
        appLayout.addView(createAppView("健康百科", R.drawable.ic_health_jkbk, web,
                laywidth));
    }

    /**
     * Produces one web tile: the inflated health_app layout with the title and icon set, and a
     * click that starts the given intent. The same Intent object is reused on every tap; a null
     * intent would show a toast instead of navigating.
     */
    View createAppView(String title, int icon, final Intent intent, int laywidth) {
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(
                R.layout.health_app, null);
        LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(
                laywidth - 4, -6);
        layoutParams.setMargins(2, 2, 2, 2);

        view.setLayoutParams(layoutParams);
        TextView txt = (TextView) view.findViewById(R.id.indexText);
        txt.setText(title);
        ImageView img = (ImageView) view.findViewById(R.id.index);
        img.setImageResource(icon);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(application, "开发中...", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        return view;
    }

    /**
     * Tiles are a quarter of the screen width, e.g. 1080 / 4 = 270 px, so four fill the width and
     * the fifth goes past it. The first four open CalculateActivity and differ only in the type
     * extra, 1 to 4; the fifth opens TumorAssessActivity.
     */
    void createToolView() {
        int laywidth = AppApplication.getWidthPixels() / 4;

        Intent insIntent = new Intent(baseContext, CalculateActivity.class);
        insIntent.putExtra("type", 1);
        appLayTool.addView(createToolView("胰岛素计算", R.drawable.ic_yds,
                insIntent, laywidth));

        Intent pregnant = new Intent(baseContext, CalculateActivity.class);
        pregnant.putExtra("type", 2);
        appLayTool.addView(createToolView("预产期自测", R.drawable.ic_ycq, pregnant,
                laywidth));

        Intent bodyIntent = new Intent(baseContext, CalculateActivity.class);
        bodyIntent.putExtra("type", 3);
        appLayTool.addView(createToolView("体质指数", R.drawable.ic_tzbs,
                bodyIntent, laywidth));

        Intent waistIntent = new Intent(baseContext, CalculateActivity.class);
        waistIntent.putExtra("type", 4);
        appLayTool.addView(createToolView("腰臀比自测", R.drawable.ic_ytb,
                waistIntent, laywidth));

        appLayTool.addView(createToolView("肿瘤自评", R.drawable.ic_zlpg,
                new Intent(baseContext, TumorAssessActivity.class), laywidth));
    }

    /**
     * Same as the web tile builder except it inflates health_tool and sets no margins, so each
     * tile is exactly laywidth wide and as tall as its content.
     */
    View createToolView(String title, int icon, final Intent intent,
            int laywidth) {
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(
                R.layout.health_tool, null);
        LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(
                laywidth, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        TextView txt = (TextView) view.findViewById(R.id.indexText);
        txt.setText(title);
        ImageView img = (ImageView) view.findViewById(R.id.index);
        img.setImageResource(icon);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(application, "开发中...", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        return view;
    }

    /**
     * findActionBar must precede the setTitle call, since it is what provides actionBar here. The
     * tiles are added in this method, so a second call would append duplicate tiles to both
     * layouts.
     */
    public void findView() {
        findActionBar();
        actionBar.setTitle("健康");

        appLayout = (LinearLineWrapLayout) mainView
                .findViewById(R.id.appLayout);
        appLayTool = (LinearLineWrapLayout) mainView
                .findViewById(R.id.appLayout_gkgj);
        btnService = (ImageView) mainView.findViewById(R.id.btn_service);
        tvJKZX = (TextView) mainView.findViewById(R.id.tv_jkzx);
        tvXY = (TextView) mainView.findViewById(R.id.tv_xy_info);
        tvXT = (TextView) mainView.findViewById(R.id.tv_xt_info);
        tvYD = (TextView) mainView.findViewById(R.id.tv_xl_info);
        tvTZ = (TextView) mainView.findViewById(R.id.tv_tz_info);

        ivXY = (ImageView) mainView.findViewById(R.id.iv_xy_note);
        ivXT = (ImageView) mainView.findViewById(R.id.iv_xt_note);
        ivYD = (ImageView) mainView.findViewById(R.id.iv_xl_note);
        ivTZ = (ImageView) mainView.findViewById(R.id.iv_tz_note);

        createAppView();
        createToolView();

    }

    /**
     * Cancels any pending load through AsyncTaskUtil, then releases the receiver and the EventBus
     * subscription taken in onAttach and startHint.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(indexTask);
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The title refresh indicator is started before the request and stopped after every outcome.
     */
    class IndexTask extends AsyncTask<Void, Object, ResultModel<IndexHealthVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<IndexHealthVo> doInBackground(Void... params) {
            // Sends the logged-in user's id and sn to the auth/pop/health/index endpoint and
            // parses the response into a ResultModel of IndexHealthVo.
            return HttpApi.getInstance().parserData(IndexHealthVo.class,
                    "auth/pop/health/index",
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<IndexHealthVo> result) {
            // indexHealthVo is replaced only when statue is 1 and data is present. Any other
            // status shows the result's own toast, and a null result is ignored. endTitleRefresh
            // runs after all three cases.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        indexHealthVo = result.data;
                        // 健康资讯
                        if (null != indexHealthVo.news) {
                            // The news description is rendered as HTML. The click handler reads
                            // indexHealthVo.news.id when tapped, so a later reload changes which
                            // article opens.
                            tvJKZX.setText(Html.fromHtml(indexHealthVo.news.des));
                            tvJKZX.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent web = new Intent(baseContext, WebActivity.class);
                                    web.putExtra("title", "资讯详情");
                                    web.putExtra("url", "http://203.0.113.10:8081/view/newdetail/" + indexHealthVo.news.id);
                                    startActivity(web);
                                }
                            });
                        }

                        // Readings are updated only for a non-empty list; when the list is null or
                        // empty, previously shown values stay on screen.
                        if (null != indexHealthVo.healthmonitor
                                && indexHealthVo.healthmonitor.size() > 0) {
                            setHealthMonitor(indexHealthVo.healthmonitor);
                        }
                    }
                } else {
                    result.showToast(application);
                }
            }
            actionBar.endTitleRefresh();
        }
    }

    /**
     * Delivered on the main thread because AsyncTask must be started from the UI thread. The event
     * payload is not read; any posted MonDataVo simply triggers a full reload of the index data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdd(MonDataVo dataVo) {
        indexTask = new IndexTask();
        indexTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Maps each monitortype to its row: 1 shows sbp and dbp with mmHg (e.g. 120 and 80 give
     * 120/80mmHg), 2 shows sugar in mmol/L, 3 shows weight in kg on the TZ row, and 4 shows step
     * on the YD row. Other types and null jsondata leave the row as it was. When a type appears
     * more than once, the last entry in list order is the one shown.
     */
    private void setHealthMonitor(ArrayList<MonBaseDataVo> monitorList) {
        for (MonBaseDataVo vo : monitorList) {
            switch (vo.monitortype) {
                case 1:// 33/44mmHg
                    MonDataVo data1 = vo.jsondata();
                    if (null != data1) {
                        ivXY.setVisibility(View.GONE);
                        tvXY.setVisibility(View.VISIBLE);
                        tvXY.setText(data1.sbp + "/" + data1.dbp + "mmHg");
                    }
                    break;
                case 2:
                    MonDataVo data2 = vo.jsondata();
                    if (null != data2) {
                        ivXT.setVisibility(View.GONE);
                        tvXT.setVisibility(View.VISIBLE);
                        tvXT.setText(data2.sugar + "mmol/L");
                    }
                    break;
                case 3:
                    MonDataVo data3 = vo.jsondata();
                    if (null != data3) {
                        ivTZ.setVisibility(View.GONE);
                        tvTZ.setVisibility(View.VISIBLE);
                        tvTZ.setText(data3.weight + "kg");
                    }
                    break;
                case 4:
                    MonDataVo data4 = vo.jsondata();
                    if (null != data4) {
                        ivYD.setVisibility(View.GONE);
                        tvYD.setVisibility(View.VISIBLE);
                        tvYD.setText(data4.step+"步");
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
