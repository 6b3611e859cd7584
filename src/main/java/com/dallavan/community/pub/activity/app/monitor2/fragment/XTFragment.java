/*
 * Shows a user's blood sugar readings: a header with the latest value and two target ranges, a
 * gauge, and a line chart over 1, 7, 14 or 30 days that can be narrowed to one sugar type.
 * onActivityCreated binds the views, styles the chart, wires the listeners and starts GetDataTask.
 * That task's result arrives on the main thread and fills the shared data and target fields. The
 * range buttons and the type dialog both feed setChartData, which filters through classifyDataList
 * by currentSugarType. currentSugarList and currentSugarFormat remember the range so that a type
 * change can redraw it. Once startHint has registered the fragment on EventBus, a posted MonTarget
 * refreshes the header and a posted MonDataVo refetches.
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
import com.dallavan.community.pub.activity.app.monitor2.SugarTypeDialog;
import com.dallavan.community.pub.activity.app.monitor2.view.SugarView;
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
 * 血糖
 * A simple {@link Fragment} subclass.
 */
public class XTFragment extends BaseFragment {

    TextView tvDate, tvValue, tvSugarCQ, tvSugarCH, tvSugarType;
    ImageView ivGoal;
    /**
     * Holds the last successful server response. It stays null until a load succeeds, and while it
     * is null the range listener does nothing.
     */
    MonAllVo data;//数据接口
    LineChart mChart;
    SegmentedGroup segmentedGroup;
    RadioButton btn1, btn7, btn14, btn30;
    SugarView sugarView;
    /**
     * Goal ranges shown in the header and passed to mark. They come from the response's mytarget
     * or from an EventBus post, and a response without mytarget keeps the previous ones.
     */
    MonTarget target;
    SugarTypeDialog sugarTypeDialog;

    /**
     * Sent as the monitortype request parameter. It stays 0 when there are no arguments or they
     * lack the key, because getInt defaults to 0.
     */
    private int monitorType;//测量类型

    /**
     * Only the most recently started load is held here, so onDestroy cancels that one.
     */
    GetDataTask mTask;

    public XTFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_xt, container, false);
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

        // findView must run before setListener, which dereferences segmentedGroup, ivGoal and
        // tvSugarType.
        findView();
        setListener();

        mTask = new GetDataTask();
        mTask.execute();
    }

    /**
     * The last shown range and its label format, kept so that a sugar type choice can redraw the
     * same range. Both stay null until a range button fires or a load succeeds.
     */
    ArrayList<MonBaseDataVo> currentSugarList;
    SimpleDateFormat currentSugarFormat;

    private void setListener() {

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Nothing happens before the first successful load. Each case stores the range
                // before drawing it, so a later type change redraws that same list.
                if (data != null) {
                    switch (checkedId) {
                        // The one-day view labels points with HH:mm, while the longer ranges use
                        // MM-dd.
                        case R.id.btn1:
                            currentSugarList = data.day_1;
                            currentSugarFormat = dateFormat2;
                            setChartData(data.day_1, dateFormat2);
                            break;
                        case R.id.btn2:
                            currentSugarList = data.day_7;
                            currentSugarFormat = dateFormat3;
                            setChartData(data.day_7, dateFormat3);
                            break;
                        case R.id.btn3:
                            currentSugarList = data.day_14;
                            currentSugarFormat = dateFormat3;
                            setChartData(data.day_14, dateFormat3);
                            break;
                        case R.id.btn4:
                            currentSugarList = data.day_30;
                            currentSugarFormat = dateFormat3;
                            setChartData(data.day_30, dateFormat3);
                            break;
                    }
                }
            }
        });

        ivGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (target != null) {
                    Intent intent = new Intent(baseContext, BaseInfoSettingActivity.class);
                    intent.putExtra("target", target);
                    startActivity(intent);
                }
            }
        });

        tvSugarType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sugarTypeDialog = new SugarTypeDialog();
                // The dialog lists MonDataVo.sugarList2 and reports the tapped position, which
                // also picks the label text.
                sugarTypeDialog.show(baseContext, MonDataVo.sugarList2, new SugarTypeDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        tvSugarType.setText(MonDataVo.sugarList2.get(position));

                        // Positions shift down by one: position 0 gives -1, which turns filtering
                        // off, and position 3 filters on sugartype 2. If no range is remembered
                        // yet, setChartData receives null and only clears the chart.
                        currentSugarType = position - 1;
                        setChartData(currentSugarList, currentSugarFormat);
                    }
                });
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
        tvSugarCQ = (TextView) mainView.findViewById(R.id.tv_xt_cq);
        tvSugarCH = (TextView) mainView.findViewById(R.id.tv_xt_ch);
        tvSugarType = (TextView) mainView.findViewById(R.id.tv_sugar_type);
        ivGoal = (ImageView) mainView.findViewById(R.id.iv_goal);
        segmentedGroup = (SegmentedGroup) mainView.findViewById(R.id.segmented);
        btn1 = (RadioButton) mainView.findViewById(R.id.btn1);
        btn7 = (RadioButton) mainView.findViewById(R.id.btn2);
        btn14 = (RadioButton) mainView.findViewById(R.id.btn3);
        btn30 = (RadioButton) mainView.findViewById(R.id.btn4);
        sugarView = (SugarView) mainView.findViewById(R.id.sugar_view);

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
        // The filtered list, not dataList, drives both the emptiness check and the points. So a
        // type filter that matches nothing clears the chart just like a missing range.
        ArrayList<MonBaseDataVo> list = classifyDataList(dataList);
        if (list != null && list.size() != 0) {

            mChart.clear();

            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            // Each kept reading becomes x index i with a label from its adddate, so points are
            // spaced by list order. For example, two matching readings give indices 0 and 1, even
            // if other readings lay between them in the source list.
            for (int i = 0; i < list.size(); i++) {
                MonBaseDataVo vo = list.get(i);
                xVals.add(format.format(new Date(vo.adddate)));
                yVals.add(new Entry((float) vo.jsondata().sugar, i));
            }

            LineDataSet set1;
            set1 = new LineDataSet(yVals, "血糖");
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

            // The two-second x-axis animation replays on every redraw, including range and type
            // switches.
            mChart.animateX(2000);
            mChart.invalidate();
        } else {
            mChart.clear();
        }
    }


    /**
     * -1 means no filter; any other value is compared with each reading's sugartype. It survives
     * reloads and range switches until the dialog changes it.
     */
    int currentSugarType = -1;//血糖类型

    /**
     * Returns null for a null or empty list, the same list when no type is selected, or a new list
     * of only the matching readings in their original order. For example, with currentSugarType 1
     * and readings of types 0, 1, 1, it returns the last two.
     */
    private ArrayList<MonBaseDataVo> classifyDataList(ArrayList<MonBaseDataVo> dataList) {
        if (dataList == null || dataList.size() <= 0) {
            return null;
        } else {
            if (currentSugarType != -1) {//筛选
                ArrayList<MonBaseDataVo> temp = new ArrayList<>();
                for (MonBaseDataVo vo : dataList) {
                    if (vo.jsondata().sugartype == currentSugarType)
                        temp.add(vo);
                }
                dataList = temp;
            }
        }
        return dataList;
    }

    private void setData() {
        // The latest reading is shown whatever sugar type is selected. With no data yet or no
        // latest reading the gauge drops to 0, but the date and value texts keep what they
        // showed.
        if (data != null && data.last != null) {
            MonBaseDataVo last = data.last;

            tvDate.setText(dateFormat1.format(new Date(last.createdate)));
            // The value text is the sugar number joined with whatever mark returns for the current
            // target, which may still be null at this point.
            tvValue.setText(last.jsondata().sugar + last.mark(target));

            sugarView.setValue((float) last.jsondata().sugar);
        } else {
            sugarView.setValue(0);
        }

        // tvSugarCQ shows minsugar to midsugar and tvSugarCH shows minsugar to maxsugar. Without a
        // target, both texts keep what they showed.
        if (target != null) {
            tvSugarCQ.setText("餐前 " + String.valueOf(target.minsugar)
                    + "-" + String.valueOf(target.midsugar) + " mmol/L");
            tvSugarCH.setText("餐后 " + String.valueOf(target.minsugar)
                    + "-" + String.valueOf(target.maxsugar) + " mmol/L");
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
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        data = result.data;

                        if (data.mytarget != null)
                            target = data.mytarget;

                        setData();

                        // Every load resets the remembered range and its button to one day with
                        // HH:mm labels, but currentSugarType is kept, so a chosen filter still applies.
                        btn1.setChecked(true);
                        currentSugarList = data.day_1;
                        currentSugarFormat = dateFormat2;

                        // If btn1 is already checked, no change event fires and this call does the
                        // redraw. Otherwise the listener has already drawn day_1 once before this
                        // line.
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
        AsyncTaskUtil.cancelTask(mTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarget(MonTarget target) {
        // Only the header and gauge are redrawn with the new target; the chart and filter stay as
        // they are.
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
