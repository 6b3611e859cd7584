/*
 * Shows the logged-in user's health record and charts their readings. onCreate first checks for an
 * ID card number; without one it opens the profile screen and finishes. Otherwise findView binds
 * the views and configures an empty chart, then GetDataTask posts idcard, sn and id to
 * "auth/healthfile/index" off the main thread. On success, setView stores the record in
 * healthFileVo, fills profile, lifestyle and history views, and enables the three chart tabs. Each
 * tab then calls getLineDate, which reads healthFileVo, while indexCurrent tracks which tab in
 * targetTextArrs is highlighted.
 */
package com.dallavan.community.pub.activity.app.healthfile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.healthfile.HealthFileIndex;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;

/**
 * 健康档案Activity
 */
public class HealthFileActivity extends BaseActivity {
    LayoutInflater mLayoutInflater;
    /**
     * Held so onDestroy can cancel the load if the screen closes before it finishes.
     */
    GetDataTask task;
    /**
     * Record last passed to setView; getLineDate reads every chart series from it, so it stays
     * null until a load succeeds.
     */
    HealthFileIndex healthFileVo;

    LineChart mChart;
    TextView xueya, xuetang, tiz;
    SimpleDraweeView header;
    /**
     * Tab views in chart order, xueya at 0, xuetang at 1 and tiz at 2, so a position here matches
     * the index passed to getLineDate and stored in indexCurrent.
     */
    ArrayList<TextView> targetTextArrs = new ArrayList<TextView>();
    /**
     * Position of the highlighted tab in targetTextArrs; it starts at blood pressure, which is
     * also the series setView draws first.
     */
    int indexCurrent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthfile);
        // The server request below is keyed on the ID card number, so without one the screen sends
        // the user to complete their profile instead of loading.
        if (StringUtil.isEmpty(loginUser.idcard)) {
            Toast.makeText(baseContext, "证件号码还未填写，请先完善才能查看报告信息！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(baseContext, MyInfoActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so returning from the profile
            // page does not land on an empty record.
            finish();
        } else {
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // findView must run before the task starts: onPreExecute uses actionBar, and setView
            // draws into mChart.
            findView();
            task = new GetDataTask();
            task.execute();
        }
    }

    @Override
    public void findView() {
        // actionBar is used on the next lines, so this lookup must come first.
        findActionBar();
        actionBar.setTitle("健康档案");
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
        xueya = (TextView) findViewById(R.id.xueya);
        xuetang = (TextView) findViewById(R.id.xuetang);
        tiz = (TextView) findViewById(R.id.tiz);
        header = (SimpleDraweeView) findViewById(R.id.header);
        // Shows the locally stored real name at once; setView may later replace it with the name
        // from the server.
        if (!StringUtil.isEmpty(loginUser.realname)) {
            ((TextView) findViewById(R.id.name)).setText(loginUser.realname);
        }
        // With no avatar URL, a drawable resource URI is used, so the header view shows a picture
        // in either case.
        if (!StringUtil.isEmpty(loginUser.header)) {
            header.setImageURI(Uri.parse(loginUser.header));
        } else {
            header.setImageURI(Uri.parse("res:///" + R.drawable.default_header));
        }
        // The chart is configured here with no data, so its no-data text shows until setView
        // supplies the first series.
        createChart();
    }

    /**
     * Profile fields are shown only when present and valid; otherwise their views keep their
     * layout state. The history rows always get text, with 无 (none) when a field is empty.
     */
    void setView(HealthFileIndex vo) {
        healthFileVo = vo;
        if (null != vo.userInfo) {
            if (!StringUtil.isEmpty(vo.userInfo.name)) {
                ((TextView) findViewById(R.id.name)).setText(vo.userInfo.name);
                findViewById(R.id.name).setVisibility(View.VISIBLE);
            }
            // An age of zero or less is treated as unknown, and the age view is left as laid out.
            if (vo.userInfo.age > 0) {
                ((TextView) findViewById(R.id.age)).setText(vo.userInfo.age + "岁");
                findViewById(R.id.age).setVisibility(View.VISIBLE);
            }
            if (!StringUtil.isEmpty(vo.userInfo.bloodType)) {
                ((TextView) findViewById(R.id.bloodType)).setText(vo.userInfo.bloodType);
                findViewById(R.id.bloodType).setVisibility(View.VISIBLE);
            }
            if (!StringUtil.isEmpty(vo.userInfo.profession)) {
                ((TextView) findViewById(R.id.profession)).setText("职业：" + vo.userInfo.profession);
                findViewById(R.id.profession).setVisibility(View.VISIBLE);
            }
            if (null != vo.userInfo.lifeStyle) {
                // For drink, smoke and training, only the value 1 shows the icon; any other value
                // leaves the view as laid out.
                if (vo.userInfo.lifeStyle.drink == 1) {
                    ((ImageView) findViewById(R.id.drink)).setImageResource(R.drawable.lifestyle_drink);
                    findViewById(R.id.drink).setVisibility(View.VISIBLE);
                }
                // eatEhabit selects one of five eating icons for values 1 to 5; any other value
                // leaves the view as laid out.
                if (vo.userInfo.lifeStyle.eatEhabit == 1) {
                    ((ImageView) findViewById(R.id.eat)).setImageResource(R.drawable.lifestyle_eat1);
                    findViewById(R.id.eat).setVisibility(View.VISIBLE);
                } else if (vo.userInfo.lifeStyle.eatEhabit == 2) {
                    ((ImageView) findViewById(R.id.eat)).setImageResource(R.drawable.lifestyle_eat2);
                    findViewById(R.id.eat).setVisibility(View.VISIBLE);
                } else if (vo.userInfo.lifeStyle.eatEhabit == 3) {
                    ((ImageView) findViewById(R.id.eat)).setImageResource(R.drawable.lifestyle_eat3);
                    findViewById(R.id.eat).setVisibility(View.VISIBLE);
                } else if (vo.userInfo.lifeStyle.eatEhabit == 4) {
                    ((ImageView) findViewById(R.id.eat)).setImageResource(R.drawable.lifestyle_eat4);
                    findViewById(R.id.eat).setVisibility(View.VISIBLE);
                } else if (vo.userInfo.lifeStyle.eatEhabit == 5) {
                    ((ImageView) findViewById(R.id.eat)).setImageResource(R.drawable.lifestyle_eat5);
                    findViewById(R.id.eat).setVisibility(View.VISIBLE);
                }
                if (vo.userInfo.lifeStyle.smoke == 1) {
                    ((ImageView) findViewById(R.id.smoke)).setImageResource(R.drawable.lifestyle_smoke);
                    findViewById(R.id.smoke).setVisibility(View.VISIBLE);
                }
                if (vo.userInfo.lifeStyle.train == 1) {
                    ((ImageView) findViewById(R.id.train)).setImageResource(R.drawable.lifestyle_train);
                    findViewById(R.id.train).setVisibility(View.VISIBLE);
                }
            }
        }
        if (null != vo.info) {
            // Allergy history is plain text. The other history rows are built as HTML, so their
            // label can be colored.
            if (!StringUtil.isEmpty(vo.info.allergicHistory)) {
                ((TextView) findViewById(R.id.allergicHistory)).setText(vo.info.allergicHistory);
            } else {
                ((TextView) findViewById(R.id.allergicHistory)).setText("无");
            }
            // Each history row is a colored label followed by five &nbsp entities for spacing,
            // then the value, or 无 when the field is empty.
            if (!StringUtil.isEmpty(vo.info.diseaseHistory)) {
                ((TextView) findViewById(R.id.diseaseHistory)).setText(Html.fromHtml("<font color='#1fac8c'>疾病史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + vo.info.diseaseHistory));
            } else {
                ((TextView) findViewById(R.id.diseaseHistory)).setText(Html.fromHtml("<font color='#1fac8c'>疾病史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + "无"));
            }
            if (!StringUtil.isEmpty(vo.info.operationHistory)) {
                ((TextView) findViewById(R.id.operationHistory)).setText(Html.fromHtml("<font color='#1fac8c'>手术史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + vo.info.operationHistory));
            } else {
                ((TextView) findViewById(R.id.operationHistory)).setText(Html.fromHtml("<font color='#1fac8c'>手术史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + "无"));
            }
            if (!StringUtil.isEmpty(vo.info.transfusionHistory)) {
                ((TextView) findViewById(R.id.transfusionHistory)).setText(Html.fromHtml("<font color='#1fac8c'>输血史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + vo.info.transfusionHistory));
            } else {
                ((TextView) findViewById(R.id.transfusionHistory)).setText(Html.fromHtml("<font color='#1fac8c'>输血史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + "无"));
            }
            // Entries are joined with semicolons: ["A","B"] builds "A;B;", and deleting the last
            // character leaves "A;B". The size check guarantees at least one entry, so the delete
            // never runs on an empty buffer.
            if (null != vo.info.familyHistorys && vo.info.familyHistorys.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (String str : vo.info.familyHistorys) {
                    sb.append(str).append(";");
                }
                sb.deleteCharAt(sb.length() - 1);
                ((TextView) findViewById(R.id.familyHistorys)).setText(Html.fromHtml("<font color='#1fac8c'>家族史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + sb));
            } else {
                ((TextView) findViewById(R.id.familyHistorys)).setText(Html.fromHtml("<font color='#1fac8c'>家族史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + "无"));
            }
            if (!StringUtil.isEmpty(vo.info.heredityHistory)) {
                ((TextView) findViewById(R.id.heredityHistory)).setText(Html.fromHtml("<font color='#1fac8c'>遗传史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + vo.info.heredityHistory));
            } else {
                ((TextView) findViewById(R.id.heredityHistory)).setText(Html.fromHtml("<font color='#1fac8c'>遗传史&nbsp&nbsp&nbsp&nbsp&nbsp</font>" + "无"));
            }
        }
        // Tab listeners are attached only after data arrives, so a click before a successful load
        // does nothing and cannot reach getLineDate while healthFileVo is null.
        xueya.setOnClickListener(onClickListener);
        xuetang.setOnClickListener(onClickListener);
        tiz.setOnClickListener(onClickListener);
        // The order of adding fixes the index mapping shared by indexCurrent and getLineDate.
        targetTextArrs.add(xueya);
        targetTextArrs.add(xuetang);
        targetTextArrs.add(tiz);
        // Draws blood pressure first, matching the initial indexCurrent of 0.
        mChart.setData(getLineDate(0));
        mChart.invalidate();
    }

    /**
     * Each branch does nothing if its tab is already selected. Otherwise it swaps the chart data
     * and resets the old tab to a white background with black text. Only then does it update
     * indexCurrent and highlight the new tab in orange. The reset must come before indexCurrent
     * changes, because it finds the old tab through that index.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.xueya:
                    if (indexCurrent != 0) {
                        mChart.setData(getLineDate(0));
                        // invalidate asks the chart view to redraw with the newly set data.
                        mChart.invalidate();
                        targetTextArrs.get(indexCurrent).setBackgroundResource(R.color.white);
                        targetTextArrs.get(indexCurrent).setTextColor(getResources().getColor(R.color.black));
                        indexCurrent = 0;
                        targetTextArrs.get(indexCurrent).setBackgroundResource(R.drawable.healthfile_target_corners_p);
                        targetTextArrs.get(indexCurrent).setTextColor(getResources().getColor(R.color.orange));
                    }
                    break;
                case R.id.xuetang:
                    if (indexCurrent != 1) {
                        mChart.setData(getLineDate(1));
                        mChart.invalidate();
                        targetTextArrs.get(indexCurrent).setBackgroundResource(R.color.white);
                        targetTextArrs.get(indexCurrent).setTextColor(getResources().getColor(R.color.black));
                        indexCurrent = 1;
                        targetTextArrs.get(indexCurrent).setBackgroundResource(R.drawable.healthfile_target_corners_p);
                        targetTextArrs.get(indexCurrent).setTextColor(getResources().getColor(R.color.orange));
                    }
                    break;
                case R.id.tiz:
                    if (indexCurrent != 2) {
                        mChart.setData(getLineDate(2));
                        mChart.invalidate();
                        mChart.invalidate();
                        targetTextArrs.get(indexCurrent).setBackgroundResource(R.color.white);
                        targetTextArrs.get(indexCurrent).setTextColor(getResources().getColor(R.color.black));
                        indexCurrent = 2;
                        targetTextArrs.get(indexCurrent).setBackgroundResource(R.drawable.healthfile_target_corners_p);
                        targetTextArrs.get(indexCurrent).setTextColor(getResources().getColor(R.color.orange));
                    }
                    break;
            }
        }
    };

    /**
     * Sets up display and touch only; the data arrives later through setData.
     */
    void createChart() {
        //创建图表
        mChart = (LineChart) findViewById(R.id.chart);
        mChart.setDrawUnitsInChart(true);
        // The y axis is not forced to start at zero, so readings such as blood pressure use the
        // full plot height.
        mChart.setStartAtZero(false);
        mChart.setDrawYValues(false);
        mChart.setDrawBorder(true);
        // The border is drawn only on the left and bottom edges, like plain axes.
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[]{BarLineChartBase.BorderPosition.LEFT, BarLineChartBase.BorderPosition.BOTTOM});
        XLabels xl = mChart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("无数据！");
        mChart.setDrawGridBackground(false);
        mChart.setDrawVerticalGrid(false);
        mChart.setHighlightEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);
        mChart.setHighlightIndicatorEnabled(false);
        // Starts a 2000 ms animation along the x axis.
        mChart.animateX(2000);
    }

    /**
     * Builds chart data for a tab index: 0 gives systolic and diastolic blood pressure, 1 gives
     * fasting and after-meal blood sugar, and 2 gives weight alone. Each reading becomes an Entry
     * whose x index is its position in its list. The x labels come only from the dates of the
     * first series, so a second series lines up with the first by position. Requires healthFileVo
     * to be set.
     */
    public LineData getLineDate(int index) {
        LineData lineData = null;
        switch (index) {
            case 0://血压
                ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
                //x轴刻度
                ArrayList<String> X = new ArrayList<String>();
                //收缩压
                ArrayList<Entry> listSp = new ArrayList<Entry>();
                // Example: three systolic readings dated d0, d1 and d2 give entries at x 0, 1 and
                // 2 labeled d0 to d2. A diastolic list of the same length plots at those same x
                // positions.
                if (null != healthFileVo.spBloodPressures && healthFileVo.spBloodPressures.size() > 0) {
                    for (int i = 0; i < healthFileVo.spBloodPressures.size(); i++) {
                        listSp.add(new Entry(Float.valueOf(healthFileVo.spBloodPressures.get(i).value), i));
                        X.add(healthFileVo.spBloodPressures.get(i).date);
                    }
                }
                //舒张压
                ArrayList<Entry> listDp = new ArrayList<Entry>();
                // Diastolic dates are not read; its points share the systolic labels by index.
                if (null != healthFileVo.dpBloodPressures && healthFileVo.dpBloodPressures.size() > 0) {
                    for (int i = 0; i < healthFileVo.dpBloodPressures.size(); i++) {
                        listDp.add(new Entry(Float.valueOf(healthFileVo.dpBloodPressures.get(i).value), i));
                    }
                }
                LineDataSet setSp = new LineDataSet(listSp, "收缩压");
                setSp.setColor(getResources().getColor(R.color.actionbar_bg));
                setSp.setCircleColor(getResources().getColor(R.color.actionbar_bg));
                setSp.setLineWidth(1f);
                setSp.setCircleSize(2f);
                // Fill alpha is on a 0 to 255 scale, so 65 is about a quarter of full opacity.
                setSp.setFillAlpha(65);
                setSp.setFillColor(getResources().getColor(R.color.actionbar_bg));
                // The second series uses blue to set it apart from the first, which uses the
                // action bar color.
                LineDataSet setDp = new LineDataSet(listDp, "舒张压");
                setDp.setColor(getResources().getColor(R.color.blue));
                setDp.setCircleColor(getResources().getColor(R.color.blue));
                setDp.setLineWidth(1f);
                setDp.setCircleSize(2f);
                setDp.setFillAlpha(65);
                setDp.setFillColor(getResources().getColor(R.color.blue));
                dataSets.add(setSp);
                dataSets.add(setDp);
                lineData = new LineData(X, dataSets);
                break;
            case 1://血糖
                ArrayList<LineDataSet> dataSets2 = new ArrayList<LineDataSet>();
                //x轴刻度
                ArrayList<String> X2 = new ArrayList<String>();
                //空腹
                ArrayList<Entry> listFbs = new ArrayList<Entry>();
                // Only null is checked here; an empty list gives an empty series and no labels.
                if (null != healthFileVo.fbsBloodSugars) {
                    for (int i = 0; i < healthFileVo.fbsBloodSugars.size(); i++) {
                        listFbs.add(new Entry(Float.valueOf(healthFileVo.fbsBloodSugars.get(i).value), i));
                        X2.add(healthFileVo.fbsBloodSugars.get(i).date);
                    }
                }
                //餐后
                ArrayList<Entry> listPbs = new ArrayList<Entry>();
                // After-meal readings are placed by position against the fasting dates, like the
                // diastolic series.
                if (null != healthFileVo.pbsBloodSugars) {
                    for (int i = 0; i < healthFileVo.pbsBloodSugars.size(); i++) {
                        listPbs.add(new Entry(Float.valueOf(healthFileVo.pbsBloodSugars.get(i).value), i));
                    }
                }
                LineDataSet setFbs = new LineDataSet(listFbs, "空腹血糖");
                setFbs.setColor(getResources().getColor(R.color.actionbar_bg));
                setFbs.setCircleColor(getResources().getColor(R.color.actionbar_bg));
                setFbs.setLineWidth(1f);
                setFbs.setCircleSize(2f);
                setFbs.setFillAlpha(65);
                setFbs.setFillColor(getResources().getColor(R.color.actionbar_bg));
                LineDataSet setPbs = new LineDataSet(listPbs, "餐后血糖");
                setPbs.setColor(getResources().getColor(R.color.blue));
                setPbs.setCircleColor(getResources().getColor(R.color.blue));
                setPbs.setLineWidth(1f);
                setPbs.setCircleSize(2f);
                setPbs.setFillAlpha(65);
                setPbs.setFillColor(getResources().getColor(R.color.blue));
                dataSets2.add(setFbs);
                dataSets2.add(setPbs);
                lineData = new LineData(X2, dataSets2);
                break;
            case 2://体重
                //x轴刻度
                ArrayList<String> X3 = new ArrayList<String>();
                //体重
                ArrayList<Entry> listTz = new ArrayList<Entry>();
                // Weight has no second series, so only its own dates become labels.
                if (null != healthFileVo.weights) {
                    for (int i = 0; i < healthFileVo.weights.size(); i++) {
                        listTz.add(new Entry(Float.valueOf(healthFileVo.weights.get(i).value), i));
                        X3.add(healthFileVo.weights.get(i).date);
                    }
                }
                LineDataSet setTz = new LineDataSet(listTz, "体重");
                setTz.setColor(getResources().getColor(R.color.actionbar_bg));
                setTz.setCircleColor(getResources().getColor(R.color.actionbar_bg));
                setTz.setLineWidth(1f);
                setTz.setCircleSize(2f);
                setTz.setFillAlpha(65);
                setTz.setFillColor(getResources().getColor(R.color.actionbar_bg));
                // With a single series, the LineData constructor that takes one data set is used.
                lineData = new LineData(X3, setTz);
                break;
        }
        // Stays null for any index other than 0, 1 or 2.
        return lineData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the load started in onCreate. On the missing-ID path task was never created, so
        // it is still null here.
        AsyncTaskUtil.cancelTask(task);
    }

    /**
     * 获取数据
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<HealthFileIndex>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the action bar refresh indicator; onPostExecute ends it on every outcome.
            actionBar.startTitleRefresh();
        }

        @Override
        protected ResultModel<HealthFileIndex> doInBackground(Void... params) {
            // Runs off the main thread. It posts the user's idcard, sn and id to the health file
            // index endpoint and parses the reply into HealthFileIndex.
            return HttpApi.getInstance().parserData(HealthFileIndex.class, "auth/healthfile/index",
                    new BsoftNameValuePair("idcard", loginUser.idcard),
                    new BsoftNameValuePair("sn", loginUser.sn),
                    new BsoftNameValuePair("id", loginUser.id)
            );
        }

        @Override
        protected void onPostExecute(ResultModel<HealthFileIndex> result) {
            super.onPostExecute(result);
            if (null != result) {
                // A statue of 1 is handled as success. A successful reply with null data leaves
                // the screen unchanged and shows no message.
                if (result.statue == 1) {
                    if (null != result.data) {
                        setView(result.data);
                    }
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result is reported as a failed load, the same as a non-success status.
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            actionBar.endTitleRefresh();
        }
    }
}
