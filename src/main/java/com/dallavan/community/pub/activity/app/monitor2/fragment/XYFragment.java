/*
 * Shows one user's blood-pressure monitoring data: the latest reading with a gauge, the target
 * values, and a line chart of the sbp, dbp and bpm series over a selectable period.
 * onActivityCreated binds the views, attaches listeners and starts a GetDataTask that fetches
 * everything in one request. The task's result fills the data and target fields, which the
 * segmented control, setData and the goal button all read on the main thread. Once startHint has
 * registered the fragment with EventBus, a MonTarget event redraws the header and a MonDataVo
 * event refetches. onDestroy cancels the current task and unregisters.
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
import com.dallavan.community.pub.activity.app.monitor2.view.ArcView;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.monitor2.MonAllVo;
import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;
import com.dallavan.community.pub.model.monitor2.MonDataVo;
import com.dallavan.community.pub.model.monitor2.MonTarget;
import com.github.mikephil.charting.charts.BarLineChartBase;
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

public class XYFragment extends BaseFragment {
    RadioButton btn1;
    RadioButton btn14;
    RadioButton btn30;
    RadioButton btn7;
    /**
     * data holds the most recent successful response and stays null until the first load succeeds.
     * target comes from that response or from a MonTarget event, whichever arrived last.
     */
    MonTarget target;
    MonAllVo data;
    GetDataTask mTask;
    TextView tvDate;
    TextView tvValue;
    TextView tvSSY;
    TextView tvSZY;
    ImageView ivGoal;

    LineChart mChart;

    SegmentedGroup segmentedGroup;

    /**
     * dateFormat1 formats the latest reading's time, dateFormat2 the one-day chart axis and
     * dateFormat3 every longer period's axis.
     */
    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("MM-dd");
    ArcView arcView;

    private int monitorType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_xy, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so monitorType stays 0 without
            // arguments and 0 is then sent to the server.
            monitorType = bundle.getInt("monitorType");
        }

        // findView must come first because setListener attaches to views it binds. The task starts
        // last so that onPostExecute finds every view already bound.
        findView();
        setListener();
        mTask = new GetDataTask();
        mTask.execute();
    }

    private void setListener() {
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before the first load succeeds, switching segments does nothing and the chart
                // keeps its no-data text.
                if (data != null) {
                    switch (checkedId) {
                        // The ids do not match the field names: btn2 is bound to btn7, btn3 to
                        // btn14 and btn4 to btn30. Only the one-day series uses hour:minute
                        // labels.
                        case R.id.btn1:
                            setChartData(data.day_1, dateFormat2);
                            break;
                        case R.id.btn2:
                            setChartData(data.day_7, dateFormat3);
                            break;
                        case R.id.btn3:
                            setChartData(data.day_14, dateFormat3);
                            break;
                        case R.id.btn4:
                            setChartData(data.day_30, dateFormat3);
                            break;
                    }
                }
            }
        });
        ivGoal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no target known yet, the tap is ignored rather than opening the settings
                // screen without one.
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
        // isLoaded makes registration happen once, however often startHint runs. The onTarget and
        // onAdd subscribers receive nothing until this has happened.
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
        tvSSY = (TextView) mainView.findViewById(R.id.tv_ssy);
        tvSZY = (TextView) mainView.findViewById(R.id.tv_szy);
        ivGoal = (ImageView) mainView.findViewById(R.id.iv_goal);
        segmentedGroup = (SegmentedGroup) mainView.findViewById(R.id.segmented);
        btn1 = (RadioButton) mainView.findViewById(R.id.btn1);
        btn7 = (RadioButton) mainView.findViewById(R.id.btn2);
        btn14 = (RadioButton) mainView.findViewById(R.id.btn3);
        btn30 = (RadioButton) mainView.findViewById(R.id.btn4);
        arcView = (ArcView) mainView.findViewById(R.id.arc_view);

        segmentedGroup.setTintColor(getActivity().getResources().getColor(R.color.actionbar_bg));

        mChart = (LineChart) mainView.findViewById(R.id.chart);
        createChart();
    }

    void createChart() {
        // Applied once per view creation. setStartAtZero(false) lets the y axis fit the values
        // instead of always starting at 0.
        mChart.setDrawUnitsInChart(true);
        mChart.setStartAtZero(false);
        mChart.setDrawYValues(false);
        mChart.setDrawBorder(true);
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[]{BarLineChartBase.BorderPosition.LEFT, BarLineChartBase.BorderPosition.BOTTOM});
        XLabels xl = mChart.getXLabels();
        xl.setCenterXLabelText(false);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("无数据，请添加");
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);
        mChart.setHighlightIndicatorEnabled(false);
        mChart.animateX(2000);
    }

    private void setChartData(ArrayList<MonBaseDataVo> list, final SimpleDateFormat format) {
        // A null or empty series clears the chart, so it shows its no-data text instead of a
        // previous period's lines.
        if (list == null || list.size() == 0) {
            mChart.clear();
            return;
        }
        mChart.clear();

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> ySSYVals = new ArrayList<Entry>();
        ArrayList<Entry> ySZYVals = new ArrayList<Entry>();
        ArrayList<Entry> yXLVals = new ArrayList<Entry>();
        // The list position i is the x index shared by the label and all three series. For
        // example, three readings give labels at indices 0, 1 and 2, and each series gets three
        // entries at the same indices.
        for (int i = 0; i < list.size(); i++) {
            MonBaseDataVo vo = list.get(i);
            xVals.add(format.format(new Date(vo.adddate)));
            ySSYVals.add(new Entry(vo.jsondata().sbp, i));
            ySZYVals.add(new Entry(vo.jsondata().dbp, i));
            yXLVals.add(new Entry(vo.jsondata().bpm, i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(ySSYVals, "收缩压");
        set1.setColor(Color.parseColor("#36bf84"));
        set1.setCircleColor(Color.parseColor("#36bf84"));
        set1.setLineWidth(1f);
        set1.setCircleSize(2f);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.BLACK);

        LineDataSet set2 = new LineDataSet(ySZYVals, "舒张压");
        set2.setColor(Color.parseColor("#4dd0c8"));
        set2.setCircleColor(Color.parseColor("#4dd0c8"));
        set2.setLineWidth(1f);
        set2.setCircleSize(2f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.BLACK);

        LineDataSet set3 = new LineDataSet(yXLVals, "心率");
        set3.setColor(Color.parseColor("#9dcb00"));
        set3.setCircleColor(Color.parseColor("#9dcb00"));
        set3.setLineWidth(1f);
        set3.setCircleSize(2f);
        set3.setFillAlpha(65);
        set3.setFillColor(Color.BLACK);
        // The order of the data sets is the order in which the chart holds the three series.
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        // create a data object with the datasets
        LineData lineData = new LineData(xVals, dataSets);
        // set data
        mChart.setData(lineData);
        // The x animation replays on every load and every segment switch.
        mChart.animateX(2000);

        mChart.invalidate();
    }

    private void setData() {
        // With no latest reading, the gauge is reset to 0/0 while the date and value texts keep
        // their previous content.
        if (data != null && data.last != null) {
            MonBaseDataVo last = data.last;
            tvDate.setText(dateFormat1.format(new Date(last.createdate)));
            // The value text is sbp, a slash, dbp, then mark(target). For example, sbp 120 and dbp
            // 80 give "120/80" followed by the mark text.
            tvValue.setText(last.jsondata().sbp + "/" + last.jsondata().dbp + last.mark(target));
            arcView.setAngle(last.jsondata().sbp, last.jsondata().dbp);
        } else {
            arcView.setAngle(0, 0);
        }
        // The target headings are only rewritten when a target exists. Otherwise they keep their
        // layout or earlier text.
        if (target != null) {
            tvSSY.setText("收缩压  " + String.valueOf(target.sbp) + " mmHg");
            tvSZY.setText("舒张压  " + String.valueOf(target.dbp) + " mmHg");
        }
    }

    /**
     * Fetches every chart series, the latest reading and the stored target in one call. Results
     * are handled on the main thread in onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<MonAllVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<MonAllVo> doInBackground(Void... params) {
            // The request carries the monitor type from the arguments and the logged-in user's sn.
            return HttpApi.getInstance().parserData(MonAllVo.class, "auth/healthmonitor/curve",
                    new BsoftNameValuePair("monitortype", String.valueOf(monitorType)),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<MonAllVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                // A statue other than 1 counts as a server-side failure, and the result reports it
                // with its own toast.
                if (result.statue == 1) {
                    if (result.data != null) {
                        data = result.data;
                        // A response without mytarget keeps the previous target, including one
                        // delivered earlier by onTarget.
                        if (data.mytarget != null) {
                            target = data.mytarget;
                        }
                        // data is assigned before setChecked below, so the checked-change
                        // listener, which ignores calls while data is null, can draw.
                        setData();
                        // Loading always shows the one-day series with hour:minute labels and
                        // checks its button.
                        btn1.setChecked(true);
                        // This call is still needed: RadioGroup only notifies its listener when
                        // the checked button changes, so on a reload with btn1 already checked the
                        // listener would not redraw.
                        setChartData(data.day_1, dateFormat2);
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
        // Only the task currently held in mTask is cancelled. A task replaced by onAdd is no
        // longer referenced here.
        AsyncTaskUtil.cancelTask(mTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarget(MonTarget t) {
        // Redraws only the header and gauge. The chart keeps its series because a target change
        // does not alter readings.
        target = t;
        setData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdd(MonDataVo dataVo) {
        // A new reading triggers a full refetch, and mTask is replaced by the new task.
        mTask = new GetDataTask();
        mTask.execute();
    }

}
