/*
 * Builds the home tab, which has a rotating banner of three bundled images, a grid of six shortcut
 * tiles that each start an activity, and a list of message cards. The cards are first rebuilt from
 * the JSON cached under the preference key "index", then replaced by the result of the
 * auth/index/load request that IndexTask runs. UpdateTask runs the same request again whenever the
 * update broadcast arrives. A receiver registered in onAttach removes one tracked card when its
 * matching action arrives, or puts a pushed message's card at the top. onDestroy cancels both
 * tasks and unregisters the receiver.
 */
package com.dallavan.community.pub.fragment.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.TPreferences;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.Setting;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.PubAppointActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.PubAppointSatisfiedActivity;
import com.dallavan.community.pub.activity.app.remind.RemindActivity;
import com.dallavan.community.pub.activity.app.report.ReportActivity;
import com.dallavan.community.pub.activity.app.seek.SeekActivity;
import com.dallavan.community.pub.activity.app.news.NewsActivity;
import com.dallavan.community.pub.activity.message.MessageDetailActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.activity.my.record.MyRecordActivity;
import com.dallavan.community.pub.activity.my.record.MyRecordAddActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.IndexMsgVo;
import com.dallavan.community.pub.model.IndexVo;
import com.dallavan.community.pub.model.Message;
import com.dallavan.community.pub.push.PushInfo;
import com.dallavan.community.pub.util.LocalImageHolderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The three msg*View fields hold the latest card built for each of the codes "0102", "0103" and
 * "0104". The receiver uses them to remove exactly that card from messageLay.
 */
public class HomeFragment extends BaseFragment {
    LinearLayout messageLay;
    LayoutInflater mLayoutInflater;
    View msgHeaderView;// 头像弹框 消息
    View msgMyInfoView;// 完善信息弹框 消息
    View msgRecordView;// 健康档案消息
    /**
     * Both tasks are kept in fields so onDestroy can cancel them. The update broadcast also
     * cancels a running UpdateTask before it starts a new one.
     */
    IndexTask indexTask;
    UpdateTask updateTask;
    /**
     * This is the last index data loaded from the server. It is serialized back into the "index"
     * preference after each successful load.
     */
    IndexVo indexVo;
    LinearLineWrapLayout appLayout;
    Dialog builder;
    View viewDialog;
    String storeHeader;
    ConvenientBanner convenientBanner;
    ArrayList<Integer> localBannerImages;
    /**
     * Holds the decoded header image after the header broadcast. onDestroy recycles it and sets it
     * to null.
     */
    Bitmap bitmap;

    @Override
    public void startHint() {
        // Only flips isLoaded to true, on the first hint; later calls change nothing.
        if (!isLoaded) {
            isLoaded = true;
        }
    }

    @Override
    public void endHint() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These five actions must match the strings compared in the receiver's onReceive. An
        // action left out here never reaches those branches.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.community.pub.action.header");//头像
        filter.addAction("com.dallavan.community.pub.home.myinfo");//信息完善
        filter.addAction("com.dallavan.community.pub.home.record");//健康档案
        filter.addAction("com.dallavan.community.pub.home.update");//刷新数据
        filter.addAction("com.dallavan.community.pub.push.home");
        AppApplication.registerAppReceiver(getActivity(), broadcastReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.home, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inflater is needed before findView, setClick and setIndexVo, because tile and card
        // creation both inflate layouts with it.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        setClick();
        // Cached content is shown right away, before the network request. setHomeView then clears
        // it when fresh data arrives, so the cards never stack up.
        setIndexVo();
        initBanner();
        indexTask = new IndexTask();
        // IndexTask runs once per activity creation. Later refreshes go through UpdateTask
        // instead.
        indexTask.execute();
    }

    void initBanner() {
        //本地图片例子
        localBannerImages = new ArrayList<>();
        // The banner always shows these three bundled drawables, in this order. Server data never
        // changes them.
        localBannerImages.add(R.drawable.banner1);
        localBannerImages.add(R.drawable.banner2);
        localBannerImages.add(R.drawable.banner3);
        // The page indicator takes two drawables, the normal dot followed by the focused dot.
        // Pages change with the accordion transformer.
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localBannerImages)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPageTransformer(ConvenientBanner.Transformer.AccordionTransformer)
        ;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Turning starts here and stops in onPause, so the banner only advances while the fragment
        // is visible. It moves one page every 5000 ms.
        convenientBanner.startTurning(5000);
    }

    // 停止翻页
    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    public void setIndexVo() {
        // The stored JSON comes from an earlier successful load that IndexTask or UpdateTask
        // wrote. If there is nothing stored, nothing is drawn until the request returns.
        String json = TPreferences.getInstance().getStringData("index");
        if (!StringUtil.isEmpty(json)) {
            IndexVo vo = new IndexVo();
            vo.buideJson(json);
            setHomeView(vo);
        }
    }

    /**
     * Each action is matched by exact string equality, and only the first matching branch runs.
     * Any intent with another action is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The header image is read from getSDHeaderImageUrl. If it cannot be opened, the
            // IOException is only printed and the header card is still removed. The stream is
            // closed by the try-with-resources block.
            if ("com.dallavan.community.pub.action.header".equals(intent.getAction())) {
                // 更新头像
                try (FileInputStream in = new FileInputStream(new File(getSDHeaderImageUrl()))) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 隐藏头像提示框
                if (msgHeaderView != null) {
                    // msgHeaderView is only non-null after a card with code "0102" has been built.
                    messageLay.removeView(msgHeaderView);
                }
            } else if ("com.dallavan.community.pub.home.myinfo".equals(intent.getAction())) {
                // 删除完善信息框
                if (msgMyInfoView != null) {
                    messageLay.removeView(msgMyInfoView);
                }
            } else if ("com.dallavan.community.pub.home.record".equals(intent.getAction())) {
                // 删除健康档案框
                if (msgRecordView != null) {
                    messageLay.removeView(msgRecordView);
                }
            } else if ("com.dallavan.community.pub.home.update".equals(intent.getAction())) {
                // Cancelling first keeps a single update in flight, so an older response cannot
                // land after a newer one.
                AsyncTaskUtil.cancelTask(updateTask);
                updateTask = new UpdateTask();
                updateTask.execute();
            } else if ("com.dallavan.community.pub.push.home".equals(intent.getAction())) {
                // The push extra must be a serializable PushInfo under the key "pushInfo". When it
                // is missing, nothing is added.
                PushInfo pushInfo = (PushInfo) intent.getSerializableExtra("pushInfo");
                if (pushInfo != null)
                    addMessView(pushInfo);
            }
        }
    };

    void addMessView(final PushInfo msg) {
        // Builds one card for a pushed message. Unlike the server cards, it shows msg.description
        // instead of a title.
        final View msgView = mLayoutInflater.inflate(R.layout.home_message, null);
        // A pushed card with a special code replaces the tracked reference for that code, so later
        // broadcasts remove this newest card.
        if ("0102".equals(msg.type)) {
            msgHeaderView = msgView;
        } else if ("0103".equals(msg.type)) {
            msgMyInfoView = msgView;
        } else if ("0104".equals(msg.type)) {
            msgRecordView = msgView;
        }
        TextView titleText = (TextView) msgView.findViewById(R.id.title);
        titleText.setText(msg.description);
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0102".equals(msg.type)) {
                    ((MainTabActivity) getActivity()).showCamera();
                } else if ("0103".equals(msg.type)) {
                    Intent intent = new Intent(baseContext, MyInfoActivity.class);
                    startActivity(intent);
                } else if ("0104".equals(msg.type)) {
                    Intent intent = new Intent(baseContext, MyRecordAddActivity.class);
                    startActivity(intent);
                } else {
                    Message msgVo = new Message();
                    // Codes other than the three special ones open the message detail screen. Its
                    // kind comes from the code's first two characters, worked out by getKinds. No
                    // count is set here, while cards built by setHomeView and updateHomeView set
                    // count to 1.
                    msgVo.kinds = getKinds(msg.type);
                    msgVo.name = msgVo.getName();
                    Intent intent = new Intent(baseContext, MessageDetailActivity.class);
                    intent.putExtra("vo", msgVo);
                    startActivity(intent);
                }
            }
        });
        // Index 0 puts the pushed card above the cards the server supplied, which setHomeView
        // appends in order.
        messageLay.addView(msgView, 0);
    }

    public String getSDHeaderImageUrl() {
        // The directory string gets "header.jpg" appended directly, with no separator inserted, so
        // the store directory must already end with one.
        return new StringBuffer(application.getStoreDir()).append(
                "header").append(".jpg").toString();
    }


    void setClick() {
        createAppView();// 创建app view
        mainView.findViewById(R.id.remindLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, RemindActivity.class);
                startActivity(intent);
            }
        });
    }

    void createAppView() {// 创建app view
        Setting set = application.getSetting();
        if (set != null) {
            int laywidth;
            // The tile width depends only on whether appCount() is 4. On a screen 1080 px wide
            // this gives 1080 / 4 = 270 px, and 360 px otherwise. Integer division drops any
            // remainder.
            if (set.appCount() == 4) {
                laywidth = AppApplication.getWidthPixels() / 4;
            } else {
                laywidth = AppApplication.getWidthPixels() / 3;
            }
            // Six tiles are always added in this order, whatever appCount returns. If getSetting
            // returns null, no tiles are added at all.
            appLayout.addView(createAppView("便捷寻医", R.drawable.btn_icon_home7, new Intent(baseContext, SeekActivity.class), laywidth));
            appLayout.addView(createAppView("预约挂号", R.drawable.btn_icon_home1, new Intent(baseContext, PubAppointActivity.class), laywidth));
            appLayout.addView(createAppView("报告查询", R.drawable.btn_icon_home2, new Intent(baseContext, ReportActivity.class), laywidth));
            appLayout.addView(createAppView("就医评价", R.drawable.btn_icon_home3, new Intent(baseContext, PubAppointSatisfiedActivity.class), laywidth));
            appLayout.addView(createAppView("健康档案", R.drawable.btn_icon_home4, new Intent(baseContext, MyRecordActivity.class), laywidth));
            appLayout.addView(createAppView("健康资讯", R.drawable.btn_icon_home8, new Intent(baseContext, NewsActivity.class), laywidth));
        }
    }

    View createAppView(String title, int icon, final Intent intent, int laywidth) {
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.home_app, null);
        // The fixed width with WRAP_CONTENT height makes each tile take the computed share of the
        // screen width inside appLayout.
        view.setLayoutParams(new ViewGroup.LayoutParams(laywidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) view.findViewById(R.id.indexText);
        textView.setText(title);
        ImageView img = (ImageView) view.findViewById(R.id.index);
        img.setImageResource(icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null intent shows a toast instead of starting anything. Each intent is created
                // once and reused on every click.
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(baseContext, "开发中...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    public void findView() {
        appLayout = (LinearLineWrapLayout) mainView.findViewById(R.id.appLayout);
        messageLay = (LinearLayout) mainView.findViewById(R.id.messageLay);
        convenientBanner = (ConvenientBanner) mainView.findViewById(R.id.convenientBanner);
        // The banner spans the full screen width with a height of one third of it. For example,
        // 1080 px gives a height of 360 px.
        ViewGroup.LayoutParams lp = convenientBanner.getLayoutParams();
        lp.width = AppApplication.getWidthPixels();
        lp.height = lp.width / 3;
        convenientBanner.setLayoutParams(lp);
        // findActionBar must run before actionBar is used on the next line.
        findActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_name));
    }

    void setHomeView(final IndexVo vo) {
        // Clearing first makes repeated calls replace the cards rather than add to them. The
        // tracked fields keep pointing at the removed views until a new card of that code is
        // built.
        messageLay.removeAllViews();
        if (vo.events != null && vo.events.size() > 0) {
            for (IndexMsgVo msgVo : vo.events) {
                final IndexMsgVo msg = msgVo;
                // Cards follow the order of vo.events. If events is null or empty, the list stays
                // cleared.
                final View msgView = mLayoutInflater.inflate(R.layout.home_message, null);
                if ("0102".equals(msgVo.type)) {
                    msgHeaderView = msgView;
                } else if ("0103".equals(msgVo.type)) {
                    msgMyInfoView = msgView;
                } else if ("0104".equals(msgVo.type)) {
                    msgRecordView = msgView;
                }
                TextView titleText = (TextView) msgView.findViewById(R.id.title);
                titleText.setText(msgVo.title);
                msgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("0102".equals(msg.type)) {
                            ((MainTabActivity) getActivity()).showCamera();
                        } else if ("0103".equals(msg.type)) {
                            Intent intent = new Intent(baseContext, MyInfoActivity.class);
                            startActivity(intent);
                        } else if ("0104".equals(msg.type)) {
                            Intent intent = new Intent(baseContext, MyRecordAddActivity.class);
                            startActivity(intent);
                        } else {
                            Message msgVo = new Message();
                            msgVo.kinds = getKinds(msg.type);
                            msgVo.name = msgVo.getName();
                            // Server cards open the detail screen with a count of 1.
                            msgVo.count = 1;
                            Intent intent = new Intent(baseContext, MessageDetailActivity.class);
                            intent.putExtra("vo", msgVo);
                            startActivity(intent);
                        }
                    }
                });
                // Appending keeps the server order, while pushed cards are inserted at the top by
                // addMessView.
                messageLay.addView(msgView);
            }
        }
    }

    public int getKinds(String type) {
        // Matches the code's first two characters against "02" to "07" and returns that number.
        // Anything else returns 0: "0305" gives 3, "0102" gives 0, "08" gives 0. A null type
        // throws NullPointerException on startsWith.
        return type.startsWith("02") ? 2 : type.startsWith("03")
                ? 3
                : type.startsWith("04") ? 4 : type.startsWith("05") ? 5 : type.startsWith("06") ? 6 : type.startsWith(
                "07") ? 7 : 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from touching views and getActivity after the fragment
        // has been destroyed.
        AsyncTaskUtil.cancelTask(indexTask);
        AsyncTaskUtil.cancelTask(updateTask);
        // Setting the receiver to null after unregistering makes this block run only once.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // The bitmap is recycled once and the field cleared, so it is never recycled twice.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean isEmpty() {
        // Always reports content, whatever is loaded.
        return false;
    }


    class IndexTask extends AsyncTask<Void, Object, ResultModel<IndexVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<IndexVo> doInBackground(Void... params) {
            // The user's id and sn are sent as request parameters, so loginUser must be set before
            // the task runs.
            return HttpApi.getInstance().parserData(IndexVo.class, "auth/index/load",
                    new BsoftNameValuePair("id", loginUser.id), new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<IndexVo> result) {
            // indexOk is set on every completion, including a null or failed result.
            indexOk = true;
            if (result != null) {
                // Only statue 1 counts as success. Any other status shows the result's own toast,
                // while a null result does nothing.
                if (result.statue == 1) {
                    if (result.data != null) {
                        indexVo = result.data;
                        AppApplication.messageCount = result.data.msgCount;
                        getActivity().sendBroadcast(new Intent("com.dallavan.community.pub.message.homecount"));
                        setHomeView(result.data);
                        // Storing the fresh data lets setIndexVo show it at once on the next
                        // start, before the request finishes.
                        TPreferences.getInstance().setStringData("index", indexVo.toJsonString());
                    }
                } else {
                    // Only the initial load reports errors to the user. UpdateTask stays silent on
                    // failure.
                    result.showToast(baseContext);
                }
            }

        }

    }

    void updateHomeView(final IndexVo vo) {
        // Rebuilds the cards just as setHomeView does, clearing messageLay first and tracking the
        // three special codes. UpdateTask calls it.
        messageLay.removeAllViews();
        if (vo.events != null && vo.events.size() > 0) {
            for (IndexMsgVo msgVo : vo.events) {
                final IndexMsgVo msg = msgVo;
                final View msgView = mLayoutInflater.inflate(R.layout.home_message, null);
                if ("0102".equals(msgVo.type)) {
                    msgHeaderView = msgView;
                } else if ("0103".equals(msgVo.type)) {
                    msgMyInfoView = msgView;
                } else if ("0104".equals(msgVo.type)) {
                    msgRecordView = msgView;
                }
                TextView titleText = (TextView) msgView.findViewById(R.id.title);
                titleText.setText(msgVo.title);
                msgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("0102".equals(msg.type)) {
                            ((MainTabActivity) getActivity()).showCamera();
                        } else if ("0103".equals(msg.type)) {
                            Intent intent = new Intent(baseContext, MyInfoActivity.class);
                            startActivity(intent);
                        } else if ("0104".equals(msg.type)) {
                            Intent intent = new Intent(baseContext, MyRecordAddActivity.class);
                            startActivity(intent);
                        } else {
                            Message msgVo = new Message();
                            msgVo.kinds = getKinds(msg.type);
                            msgVo.name = msgVo.getName();
                            msgVo.count = 1;
                            Intent intent = new Intent(baseContext, MessageDetailActivity.class);
                            intent.putExtra("vo", msgVo);
                            startActivity(intent);
                        }
                    }
                });
                messageLay.addView(msgView);
            }
        }
    }

    class UpdateTask extends AsyncTask<Void, Object, ResultModel<IndexVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<IndexVo> doInBackground(Void... params) {
            // This is the same request, with the same parameters, as IndexTask.
            return HttpApi.getInstance().parserData(IndexVo.class, "auth/index/load",
                    new BsoftNameValuePair("id", loginUser.id), new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<IndexVo> result) {
            // A null result, a non-1 status or missing data leaves the current cards, the message
            // count and the cache untouched.
            if (result != null) {
                // On success, the message count is stored and announced before the cards are
                // rebuilt. Then the cache is overwritten, just as in IndexTask, except that
                // indexOk is not set here.
                if (result.statue == 1 && result.data != null) {
                    indexVo = result.data;
                    AppApplication.messageCount = result.data.msgCount;
                    getActivity().sendBroadcast(new Intent("com.dallavan.community.pub.message.homecount"));
                    updateHomeView(result.data);
                    TPreferences.getInstance().setStringData("index", indexVo.toJsonString());
                }
            }

        }

    }

}
