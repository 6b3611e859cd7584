/*
 * Shows one user's step-count monitoring data: the latest count against the step target in a
 * SportView, and a line chart of daily steps over seven days, thirty days or a year. On activity
 * creation it binds the views, wires the segmented control and goal button, and starts a
 * GetDataTask that loads all series at once. The task result sets the shared data and target
 * fields, from which setData and setChartData draw on the main thread. After startHint has
 * registered it with EventBus, MonTarget events redraw the header and MonDataVo events trigger a
 * refetch.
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
import com.dallavan.community.pub.activity.app.monitor2.view.SportView;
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

public class YDFragment extends BaseFragment {
    RadioButton btn30;
    RadioButton btn365;
    RadioButton btn7;
    /**
     * target is set from the server response when it contains mytarget, or from an onTarget event.
     * data stays null until a load succeeds.
     */
    MonTarget target;
    MonAllVo data;
    GetDataTask mTask;
    TextView tvDate;
    TextView tvValue;
    ImageView ivGoal;
    TextView tvGoal;

    LineChart mChart;

    SegmentedGroup segmentedGroup;

    /**
     * dateFormat2 is never applied here because every period's axis uses day-level labels from
     * dateFormat3.
     */
    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("MM-dd");
    SportView sportView;

    private int monitorType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_yd, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments monitorType remains 0, and that value is sent as the monitortype
            // parameter.
            monitorType = bundle.getInt("monitorType");
        }

        // View binding precedes listener setup because both listeners attach to bound views. The
        // fetch starts only after both are ready.
        findView();
        setListener();
        mTask = new GetDataTask();
        mTask.execute();
    }

    private void setListener() {
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener ignores segment switches until data is loaded.
                if (data != null) {
                    switch (checkedId) {
                        // Id btn1 is bound to the field btn7, btn2 to btn30 and btn3 to btn365.
                        // Each maps to the series of that length, all with month-day labels.
                        case R.id.btn1:
                            setChartData(data.day_7, dateFormat3);
                            break;
                        case R.id.btn2:
                            setChartData(data.day_30, dateFormat3);
                            break;
                        case R.id.btn3:
                            setChartData(data.day_365, dateFormat3);
                            break;
                    }
                }
            }
        });
        ivGoal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The goal screen opens only once a target is known, receiving it as the "target"
                // extra.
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
        // Registers once per fragment instance. onTarget and onAdd only fire after this.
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
        // The field names give each segment's period, not the id number.
        btn7 = (RadioButton) mainView.findViewById(R.id.btn1);
        btn30 = (RadioButton) mainView.findViewById(R.id.btn2);
        btn365 = (RadioButton) mainView.findViewById(R.id.btn3);
        sportView = (SportView) mainView.findViewById(R.id.sport_view);
        segmentedGroup.setTintColor(getActivity().getResources().getColor(R.color.actionbar_bg));

        mChart = (LineChart) mainView.findViewById(R.id.chart);
        createChart();
    }

    void createChart() {
        // Chart styling is set once per view. setStartAtZero(false) keeps the y axis from being
        // pinned to 0.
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
        // An absent or empty series clears the chart so its no-data text shows instead of stale
        // points.
        if (list == null || list.size() == 0) {
            mChart.clear();
            return;
        }
        mChart.clear();

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Each reading's list position becomes its x index. For example, a 30-item day_30 list
        // yields labels and step entries at indices 0 through 29.
        for (int i = 0; i < list.size(); i++) {
            MonBaseDataVo vo = list.get(i);
            xVals.add(format.format(new Date(vo.adddate)));
            // Only the step value is plotted, so the chart has a single series.
            yVals.add(new Entry(vo.jsondata().step, i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "步数");
        set1.setColor(Color.parseColor("#fda73f"));
        set1.setCircleColor(Color.parseColor("#fda73f"));
        set1.setLineWidth(1f);
        set1.setCircleSize(2f);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.BLACK);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        // create a data object with the datasets
        LineData lineData = new LineData(xVals, dataSets);
        // set data
        mChart.setData(lineData);
        // The entry animation replays on each redraw, whether caused by loading or by switching
        // periods.
        mChart.animateX(2000);
        mChart.invalidate();
    }

    private void setData() {
        // Without a latest reading, the SportView shows 0 steps against the target. Its target
        // falls back to 0 when no target is known.
        if (data != null && data.last != null) {
            MonBaseDataVo last = data.last;
            tvDate.setText(dateFormat1.format(new Date(last.createdate)));
            // The value text is built from step and mark(target). The SportView receives step and
            // the target step, or 0 when no target exists.
            tvValue.setText(last.jsondata().step + last.mark(target));
            sportView.setValue(last.jsondata().step, target != null ? target.step : 0.0F);
        } else {
            sportView.setValue(0.0F, target != null ? target.step : 0.0F);
        }
        // The goal label is only updated when a target exists, so an earlier goal text remains
        // otherwise.
        if (target != null) {
            tvGoal.setText("我的目标 " + String.valueOf(target.step) + " 步");
        }
    }

    /**
     * Loads the full monitoring payload in the background and applies it to the views in
     * onPostExecute on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<MonAllVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<MonAllVo> doInBackground(Void... params) {
            // Posts the monitor type and the logged-in user's sn to the curve endpoint and parses
            // the reply as MonAllVo.
            return HttpApi.getInstance().parserData(MonAllVo.class, "auth/healthmonitor/curve",
                    new BsoftNameValuePair("monitortype", String.valueOf(monitorType)),
                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<MonAllVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Any statue other than 1 is a server-reported failure, shown via the result's own
                // toast. A null result means the request itself failed.
                if (result.statue == 1) {
                    if (result.data != null) {
                        data = result.data;
                        // A reply missing mytarget leaves any existing target, such as one set by
                        // onTarget, unchanged.
                        if (data.mytarget != null) {
                            target = data.mytarget;
                        }
                        // data is already set here, so setChecked below can let the listener draw
                        // the seven-day series.
                        setData();
                        // Loading always shows the seven-day series and checks its button.
                        btn7.setChecked(true);
                        // Calling setChartData directly covers reloads where btn7 is already
                        // checked, because RadioGroup's listener fires only on a change of the
                        // checked button.
                        setChartData(data.day_7, dateFormat3);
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
        // Cancels the task currently referenced by mTask and stops event delivery for this
        // fragment.
        AsyncTaskUtil.cancelTask(mTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarget(MonTarget t) {
        // Refreshes the goal label and SportView with the new target. The chart is left as it is.
        target = t;
        setData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdd(MonDataVo dataVo) {
        // Any newly added reading triggers a complete reload with a new task stored in mTask.
        mTask = new GetDataTask();
        mTask.execute();
    }
}
