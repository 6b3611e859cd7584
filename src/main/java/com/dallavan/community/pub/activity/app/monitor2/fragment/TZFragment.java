/*
 * Shows one user's weight readings: a header with the latest value and goal, a gauge, and a line
 * chart over 7, 30 or 365 days. onActivityCreated binds the views, styles the chart, wires the
 * listeners and starts GetDataTask. That task's result arrives on the main thread and fills the
 * shared data and target fields. setData draws the header from those fields, and setChartData
 * redraws the chart from whichever list the segmented buttons pick. Once startHint has registered
 * the fragment on EventBus, a posted MonTarget updates only the header and a posted MonDataVo
 * refetches everything.
 */
package com.dallavan.community.pub.activity.app.monitor2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.doctor.fragment.BaseFragment;
import com.dallavan.community.pub.activity.app.monitor2.BaseInfoSettingActivity;
import com.dallavan.community.pub.activity.app.monitor2.view.WeightView;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.monitor2.MonAllVo;
import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;
import com.dallavan.community.pub.model.monitor2.MonDataVo;
import com.dallavan.community.pub.model.monitor2.MonTarget;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 体重
 * A simple {@link Fragment} subclass.
 */
public class TZFragment extends BaseFragment {

    TextView tvDate, tvValue, tvGoal;
    ImageView ivGoal;
    /**
     * Holds the last successful server response. It stays null until a load succeeds, and while it
     * is null the range listener does nothing.
     */
    MonAllVo data;//数据接口
    LineChart mChart;
    SegmentedGroup segmentedGroup;
    RadioButton btn7, btn30, btn365;
    WeightView weightView;
    /**
     * Goal shown in the header and passed to mark. It comes from the response's mytarget or from
     * an EventBus post, and a response without mytarget keeps the previous goal.
     */
    MonTarget target;

    /**
     * Sent as the monitortype request parameter. It stays 0 when there are no arguments or they
     * lack the key, because getInt defaults to 0.
     */
    private int monitorType;//测量类型

    /**
     * Only the most recently started load is held here, so onDestroy cancels that one.
     */
    GetDataTask mTask;

    public TZFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_tz, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read before the task starts, because doInBackground sends monitorType.
        Bundle bundle = getArguments();
        if (bundle != null) {
            monitorType = bundle.getInt("monitorType");
        }

        // findView must run before setListener, which dereferences segmentedGroup and ivGoal.
        findView();
        setListener();

        mTask = new GetDataTask();
        mTask.execute();
    }

    private void setListener() {

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tap before the first successful load is ignored. Every range, including 365
                // days, uses MM-dd labels.
                if (data != null) {
                    switch (checkedId) {
                        case R.id.btn1:
                            setChartData(data.day_7,dateFormat3);
                            break;
                        case R.id.btn2:
                            setChartData(data.day_30,dateFormat3);
                            break;
                        case R.id.btn3:
                            setChartData(data.day_365,dateFormat3);
                            break;
                    }
                }
            }
        });

        ivGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a target the settings screen is not opened.
                if (target != null) {
                    Intent intent = new Intent(baseContext, BaseInfoSettingActivity.class);
                    intent.putExtra("target", target);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void startHint() {
        // isLoaded keeps registration to a single call, since EventBus rejects registering the
        // same subscriber twice. onTarget and onAdd receive posts only after this has run.
        if (!isLoaded) {
            EventBus.getDefault().register(this);
            isLoaded = true;
        }
    }

    @Override
    public void endHint() {

    }

    void findView() {
        tvDate = (TextView) mainView.findViewById(R.id.tv_date);
        tvValue = (TextView) mainView.findViewById(R.id.tv_value);
        tvGoal = (TextView) mainView.findViewById(R.id.tv_goal);
        ivGoal = (ImageView) mainView.findViewById(R.id.iv_goal);
        segmentedGroup = (SegmentedGroup) mainView.findViewById(R.id.segmented);
        btn7 = (RadioButton) mainView.findViewById(R.id.btn1);
        btn30 = (RadioButton) mainView.findViewById(R.id.btn2);
        btn365 = (RadioButton) mainView.findViewById(R.id.btn3);
        weightView = (WeightView) mainView.findViewById(R.id.weight_view);

        // The views must be found before createChart, which configures mChart.
        segmentedGroup.setTintColor(getActivity().getResources().getColor(R.color.actionbar_bg));
        mChart = (LineChart) mainView.findViewById(R.id.chart);
        createChart();
    }

    //创建曲线图
    void createChart() {
        mChart.setDrawUnitsInChart(true);
        mChart.setStartAtZero(false);//y轴下方是否从0开始
        mChart.setDrawYValues(false);//是否绘制y值
        mChart.setDrawBorder(true);//是否绘制边框
        mChart.setBorderPositions(new LineChart.BorderPosition[]{
                LineChart.BorderPosition.LEFT, LineChart.BorderPosition.BOTTOM});

        XLabels xl = mChart.getXLabels();//设置x轴标签
        xl.setCenterXLabelText(false);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);

        mChart.setDescription("");// 设置描述
        mChart.setNoDataTextDescription("无数据，请添加");// 数据为空时候的提示描述

        // enable value highlighting
        mChart.setHighlightEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // 设置拖拽
        mChart.setDragEnabled(true);
        // 设置缩放
        mChart.setScaleEnabled(true);

        // 如果disabled,图表在滚动时，x轴和y轴缩放是分离的
        mChart.setPinchZoom(true);// 设置y轴和x轴同时缩放，如果false，则y与x是分开缩放的

        // disable the highlight indicator
        mChart.setHighlightIndicatorEnabled(false);

        mChart.animateX(2000);
    }

    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("MM-dd");

    private void setChartData(ArrayList<MonBaseDataVo> dataList, SimpleDateFormat format) {

        // A null or empty list clears the chart, so an older range is not left on screen.
        if (dataList != null && dataList.size() != 0) {

            mChart.clear();

            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            // Each reading becomes x index i with a label taken from its adddate, so points are
            // spaced by list order, not by time. For example, three readings give indices 0, 1 and
            // 2 with three MM-dd labels. No sorting happens here.
            for (int i = 0; i < dataList.size(); i++) {
                MonBaseDataVo vo = dataList.get(i);
                xVals.add(format.format(new Date(vo.adddate)));
                yVals.add(new Entry((float) vo.jsondata().weight, i));
            }

            LineDataSet set1;
            set1 = new LineDataSet(yVals, "体重");
            set1.setColor(Color.parseColor("#fbc764"));
            set1.setCircleColor(Color.parseColor("#fbc764"));
            set1.setLineWidth(1f);
            set1.setCircleSize(2f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.BLACK);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);

            mChart.setData(data);

            // The two-second x-axis animation replays on every redraw, including range switches.
            mChart.animateX(2000);

            mChart.invalidate();
        } else {
            mChart.clear();
        }
    }

    /**
     * The header uses the latest reading's createdate, while the chart uses adddate. With no data
     * yet or no latest reading the gauge drops to 0, but the date and value texts keep what they
     * showed. With no target the goal text is left as is.
     */
    private void setData() {

        if (data != null && data.last != null) {
            MonBaseDataVo last = data.last;

            tvDate.setText(dateFormat1.format(new Date(last.createdate)));
            // The value text is the weight number joined with whatever mark returns for the
            // current target, which may still be null at this point.
            tvValue.setText(last.jsondata().weight + last.mark(target));

            weightView.setValue((float) last.jsondata().weight);
        } else {
            weightView.setValue(0);
        }

        if (target != null){
            tvGoal.setText("我的目标 " + String.valueOf(target.weight) + " kg");
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<MonAllVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<MonAllVo> doInBackground(Void... params) {
            // Runs off the main thread and reads monitorType and loginUser.sn, so both must be set
            // before execute is called.
            return HttpApi.getInstance().parserData(MonAllVo.class, "auth/healthmonitor/curve",
                    new BsoftNameValuePair("monitortype", String.valueOf(monitorType)),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<MonAllVo> result) {
            super.onPostExecute(result);
            // A null result means the request failed. A statue other than 1 shows the server's
            // message, and an empty body only shows a toast. On success the labels are filled
            // before the chart, and the chart and its button always go back to the 7-day list.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        data = result.data;

                        if (data.mytarget != null)
                            target = data.mytarget;

                        setData();

                        // If btn7 is already checked, no change event fires and the setChartData
                        // call below does the redraw. Otherwise the listener has already drawn
                        // day_7 once before that call.
                        btn7.setChecked(true);
                        setChartData(data.day_7,dateFormat3);

                    } else {
                        Toast.makeText(baseContext, "数据为空", Toast.LENGTH_SHORT).show();
                    }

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
        AsyncTaskUtil.cancelTask(mTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarget(MonTarget target) {
        // Only the header is redrawn with the new target; the chart keeps its points.
        this.target = target;

        setData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdd(MonDataVo dataVo) {
        // Rather than adding the posted reading, the whole curve is refetched, and mTask now
        // refers only to this new task.
        mTask = new GetDataTask();
        mTask.execute();
    }

}
