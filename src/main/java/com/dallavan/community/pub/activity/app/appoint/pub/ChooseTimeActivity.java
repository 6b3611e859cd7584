/*
 * Shows a doctor's appointment schedule as a seven-day grid with a morning row and an afternoon
 * row, then lets the user pick a half-day cell and one of its time periods. Schedule data arrives
 * ready-made in the launching intent or is fetched by GetDataTask; both success paths end in
 * setView(getStartDate()), which rebuilds the grid from appointNum. setNumText attaches click
 * handlers to cells that have numbers, tracks the chosen cell in currentNumList and lists its
 * periods through setNumView. A period click either opens ConfirmActivity or returns the choice to
 * the caller, depending on activityType, and a registered broadcast closes the screen when the
 * confirm action arrives.
 */
package com.dallavan.community.pub.activity.app.appoint.pub;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.datepicker.bizs.calendars.DPCManager;
import com.app.tanklib.datepicker.bizs.decors.DPDecor;
import com.app.tanklib.datepicker.cons.DPMode;
import com.app.tanklib.datepicker.views.DatePicker;
import com.app.tanklib.dialog.AlertDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.util.TimeUtil;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.DeptModelVo;
import com.dallavan.community.pub.model.DoctorVo;
import com.dallavan.community.pub.model.app.AppointNum;
import com.dallavan.community.pub.model.app.AppointNumList;
import com.dallavan.community.pub.model.app.AppointNumVo;
import com.dallavan.community.pub.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 选择预约日期界面
 */
public class ChooseTimeActivity extends BaseActivity {

    /**
     * 当前页面的类型， 0为默认的预约挂号，其他则返回选择结果
     */
    int activityType = 0;
    /**
     * Grid rows: week labels, date labels, morning cells and afternoon cells. Each row starts with
     * the label column that drawDuy adds, followed by one column per displayed day.
     */
    LinearLayout weekLay, dateLay, aLay, pLay;
    /**
     * numpay shows the fee of the chosen cell. chooseNumView is the cell highlighted now, and
     * choosedNumView is the one highlighted before it, which gets repainted green.
     */
    TextView numpay, chooseNumView, choosedNumView;
    RelativeLayout payLay;

    /**
     * 号源数据
     */
    AppointNum appointNum;
    DoctorVo docVo;
    DeptModelVo deptVo;
    String hospitalid;
    /**
     * layWidth is half the screen width and sizes each period item. numWidth is one eighth of the
     * screen width, so the label column and seven day columns fill the screen. A 1080 px screen
     * gives 540 and 135.
     */
    int layWidth, numWidth;
    LinearLineWrapLayout linearLineWrapLayout;
    LayoutInflater mLayoutInflater;
    Dialog builder;// 提示框
    View viewDialog;// 提示框

    AlertDialog dialog; // 错误提示对话框
    GetDataTask task;
    ProgressBar progressBar;

    /**
     * Set to true by setNumText as soon as any drawn cell has numbers.
     */
    boolean hasNum = false;//是否有号可挂
    /**
     * Cache of schedule dates in unpadded form, filled by getScheduleDates and searched by
     * hasScheduleDate.
     */
    ArrayList<String> scheduleDates = new ArrayList<String>();

    DatePicker picker;
    android.app.AlertDialog pickerDialog;
    /**
     * currentMonth is 1-based. setView sets both currentMonth and currentYear, and showDatePicker
     * opens on that month.
     */
    int currentMonth, currentYear = 2016, topW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pubappoint_choose_time);
        // Used for the doctor dialog, its items and the period items.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appointNum = (AppointNum) getIntent().getSerializableExtra("appointNum");
        docVo = (DoctorVo) getIntent().getSerializableExtra("data");
        deptVo = (DeptModelVo) getIntent().getSerializableExtra("deptVo");
        hospitalid = getIntent().getStringExtra("hospitalid");
        activityType = getIntent().getIntExtra("activityType", 0);
        // Both widths derive from the screen width once here, so every later grid cell and period
        // item uses the same sizes.
        layWidth = AppApplication.getWidthPixels() / 2;
        numWidth = AppApplication.getWidthPixels() / 8;
        topW = DensityUtil.dip2px(baseContext, 12);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.community.pub.pubappoint.confirm");
        // While this screen is alive, the confirm broadcast closes it (see broadcastReceiver).
        // onDestroy unregisters it.
        AppApplication.registerAppReceiver(this, broadcastReceiver, filter);
        // findView runs before docVo may be replaced from appointNum below, so the header first
        // shows the intent's doctor. setView later redraws it.
        findView();
        // Without ready data the grid is fetched for the doctor and department from the intent.
        // Otherwise the first doctor entry becomes the current doctor and the grid is drawn at
        // once.
        if (appointNum == null) {
            task = new GetDataTask();
            task.execute();
        } else {
            if (appointNum.doctordata != null && appointNum.doctordata.size() > 0) {
                docVo = appointNum.doctordata.get(0);
                setView(getStartDate());
            } else {
                // Ready data with no doctor entries cannot be shown, so this non-cancelable dialog
                // finishes the screen when confirmed.
                dialog = new AlertDialog(baseContext).build(false, getDialogWidth())
                        .message("获取预约信息失败!").color(R.color.actionbar_bg)
                        .setButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
            }
        }
    }

    @Override
    public void findView() {
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        weekLay = (LinearLayout) findViewById(R.id.weekLay);
        dateLay = (LinearLayout) findViewById(R.id.dateLay);
        aLay = (LinearLayout) findViewById(R.id.aLay);
        pLay = (LinearLayout) findViewById(R.id.pLay);
        numpay = (TextView) findViewById(R.id.numpay);
        payLay = (RelativeLayout) findViewById(R.id.payLay);
        linearLineWrapLayout = (LinearLineWrapLayout) findViewById(R.id.linearLineWrapLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tapping the organization area only acts when appointNum lists more than one doctor
        // entry. Each entry becomes a dialog row, and choosing one refetches the schedule for it.
        findViewById(R.id.orgLay).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appointNum != null && appointNum.doctordata != null && appointNum.doctordata.size() > 1) {
                    builder = new Dialog(baseContext, R.style.alertDialogTheme);
                    builder.show();
                    viewDialog = mLayoutInflater.inflate(R.layout.pubappoint_choose_doc_diglog, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    builder.setContentView(viewDialog, layoutParams);
                    for (final DoctorVo dv : appointNum.doctordata) {
                        View itemView = mLayoutInflater.inflate(R.layout.pubappoint_choose_doc_dialog_item, null);
                        ((TextView) itemView.findViewById(R.id.title)).setText(StringUtil.getTextLimit(dv.deptname, 10));
                        ((TextView) itemView.findViewById(R.id.org)).setText(dv.orgname);
                        ((LinearLayout) viewDialog.findViewById(R.id.layout)).addView(itemView);
                        itemView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // docVo is set before the task starts because doInBackground reads
                                // its id, orgid and code.
                                docVo = dv;
                                task = new GetDataTask();
                                task.execute();
                                // After the refetch, onPostExecute replaces doctordata with this
                                // single doctor. From then on this dialog stops opening, because
                                // it needs more than one entry.
                                builder.dismiss();
                            }
                        });
                    }
                    viewDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });
                }
            }
        });
        // Opens the doctor's introduction only once a doctor is known.
        findViewById(R.id.infoBt).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (docVo != null) {
                    Intent intent = new Intent(baseContext, PubAppointDoctorInfoActivity.class);
                    intent.putExtra("introduce", docVo.introduce);
                    intent.putExtra("name", docVo.name);
                    startActivity(intent);
                }
            }
        });
        if (docVo != null) {
            changeOrg(docVo);
        }
    }

    /**
     * Fills the header from a doctor. Department name and title are cut by StringUtil.getTextLimit
     * to 10 and 11 units. The expertise text goes through Html.fromHtml, and "无" replaces an empty
     * value.
     */
    void changeOrg(DoctorVo vo) {
        ((TextView) findViewById(R.id.deptname)).setText(StringUtil.getTextLimit(vo.deptname, 10));
        ((TextView) findViewById(R.id.orgname)).setText(vo.orgname);
        ((TextView) findViewById(R.id.name)).setText(vo.name);
        ((TextView) findViewById(R.id.professionaltitle)).setText(StringUtil.getTextLimit(vo.professionaltitle, 11));
        ((TextView) findViewById(R.id.expert)).setText(Html
                .fromHtml("擅长: " + (StringUtil.isEmpty(vo.expert) ? "无" : vo.expert)));
    }

    /**
     * Adds seven week labels from TimeUtil.getWeekOfDateText(dt, i). It is used only for the
     * empty-schedule layout in setView.
     */
    void drawWeeks(Date dt) {
        for (int i = 0; i < 7; i++) {
            TextView week = new TextView(baseContext);
            week.setText(TimeUtil.getWeekOfDateText(dt, i));
            week.setTextColor(getResources().getColor(R.color.gray_text));
            weekLay.addView(week);
            setTextViewWidth(week);
        }
    }

    /**
     * Adds seven date labels for dt and the six following days. The calendar is advanced before
     * every label except the first, so the first label is dt itself.
     */
    void drawDates(Date dt) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(dt);
        for (int i = 0; i < 7; i++) {
            if (i != 0)
                calendar.add(Calendar.DATE, 1);
            TextView date = new TextView(baseContext);
            date.setText(DateUtil.getDateTime(DateUtil.format4, calendar.getTimeInMillis()));
            date.setTextColor(getResources().getColor(R.color.gray_text));
            dateLay.addView(date);
            setTextViewWidth(date);
        }
    }

    /**
     * 画上下午的区域
     */
    void drawDuy() {
        // Blank cells in the week and date rows line them up with the morning and afternoon
        // labels, which take the first column of their rows.
        TextView week0 = new TextView(baseContext);
        weekLay.addView(week0);
        setTextViewWidth(week0);
        TextView date0 = new TextView(baseContext);
        dateLay.addView(date0);
        setTextViewWidth(date0);
        TextView aNum0 = new TextView(baseContext);
        aNum0.setText("上午");
        aNum0.setTextColor(getResources().getColor(R.color.gray_text));
        aNum0.setBackgroundResource(R.drawable.pubappoint_white_corners);
        aLay.addView(aNum0);
        // Padding is applied after addView, like every cell here, so the label height matches the
        // day cells padded in setNumText.
        aNum0.setPadding(0, topW, 0, topW);
        setTextViewWidth(aNum0);
        TextView pNum0 = new TextView(baseContext);
        pNum0.setText("下午");
        pNum0.setTextColor(getResources().getColor(R.color.gray_text));
        pNum0.setBackgroundResource(R.drawable.pubappoint_white_corners);
        pLay.addView(pNum0);
        pNum0.setPadding(0, topW, 0, topW);
        setTextViewWidth(pNum0);
    }

    /**
     * Rebuilds the whole grid for seven days starting at dt; a null dt leaves the screen
     * unchanged. The selected cell and the period list are dropped first, so a stale selection
     * cannot survive a redraw.
     */
    void setView(Date dt) {
        currentNumList = null;
        if (dt != null) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dt);
            currentYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so 1 is added for the date picker.
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            System.out.println(currentYear + "  " + currentMonth);
            changeOrg(docVo);
            payLay.setVisibility(View.GONE);
            findViewById(R.id.emptyLay).setVisibility(View.GONE);
            weekLay.removeAllViews();
            dateLay.removeAllViews();
            aLay.removeAllViews();
            pLay.removeAllViews();
            // Clearing all rows before redrawing keeps repeated calls from appending extra
            // columns.
            linearLineWrapLayout.removeAllViews();
            drawDuy();//画上下午的区域
            // Each day column gets a week label, a date label and then cells built from that day's
            // entries.
            if (appointNum != null && appointNum.appointdata != null && appointNum.appointdata.size() > 0) {
                for (int i = 0; i < 7; i++) {
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(dt);
                    // Each day is computed from dt afresh rather than by stepping one calendar, so
                    // i is the offset in days. For example, i = 3 is three days after dt.
                    cal.add(Calendar.DATE, i);
                    TextView week = new TextView(baseContext);
                    week.setText(TimeUtil.getWeekOfDateText(cal.getTime()));
                    week.setTextColor(getResources().getColor(R.color.gray_text));
                    weekLay.addView(week);
                    setTextViewWidth(week);
                    TextView date = new TextView(baseContext);
                    date.setText(DateUtil.getDateTime(DateUtil.format4, cal.getTimeInMillis()));
                    date.setTextColor(getResources().getColor(R.color.gray_text));
                    dateLay.addView(date);
                    setTextViewWidth(date);
                    ArrayList<AppointNumList> numLists = getAppointNumList(cal.getTime());
                    if (numLists != null && numLists.size() > 0) {
                        // A single entry fills only its own half-day, so a blank cell goes in the
                        // other row to keep columns aligned. A single entry whose duty is neither
                        // value adds no cell to either row.
                        if (numLists.size() == 1) {
                            if ("上午".equals(numLists.get(0).duty)) {
                                TextView aNum = new TextView(baseContext);
                                setNumText(aNum, numLists.get(0));
                                aLay.addView(aNum);
                                setTextViewWidth(aNum);
                                TextView pNum = new TextView(baseContext);
                                setNumText(pNum, null);
                                pLay.addView(pNum);
                                setTextViewWidth(pNum);
                            } else if ("下午".equals(numLists.get(0).duty)) {
                                TextView aNum = new TextView(baseContext);
                                setNumText(aNum, null);
                                aLay.addView(aNum);
                                setTextViewWidth(aNum);
                                TextView pNum = new TextView(baseContext);
                                setNumText(pNum, numLists.get(0));
                                pLay.addView(pNum);
                                setTextViewWidth(pNum);
                            }
                        } else {
                            // With several entries, each morning or afternoon entry adds one cell
                            // to its own row. A day with one of each fills both rows.
                            for (AppointNumList numList : numLists) {
                                if ("上午".equals(numList.duty)) {
                                    TextView aNum = new TextView(baseContext);
                                    setNumText(aNum, numList);
                                    aLay.addView(aNum);
                                    setTextViewWidth(aNum);
                                } else {
                                    if ("下午".equals(numList.duty)) {
                                        TextView pNum = new TextView(baseContext);
                                        setNumText(pNum, numList);
                                        pLay.addView(pNum);
                                        setTextViewWidth(pNum);
                                    }
                                }
                            }
                        }
                    } else {
                        // A day without entries still gets two blank cells so that later days stay
                        // in their columns.
                        TextView aNum = new TextView(baseContext);
                        setNumText(aNum, null);
                        aLay.addView(aNum);
                        setTextViewWidth(aNum);
                        TextView pNum = new TextView(baseContext);
                        setNumText(pNum, null);
                        pLay.addView(pNum);
                        setTextViewWidth(pNum);
                    }
                }
            } else {
                // With no schedule at all, only the label column, the plain week and date rows and
                // the empty layout are shown.
                drawWeeks(dt);
                drawDates(dt);
                findViewById(R.id.emptyLay).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a single-choice calendar dialog that opens on currentYear and currentMonth and marks
     * every schedule date with a background decoration.
     */
    void showDatePicker() {
        pickerDialog = new android.app.AlertDialog.Builder(baseContext).setCancelable(true).create();

        pickerDialog.show();

        picker = new DatePicker(baseContext);

        // getScheduleDates reads appointNum.appointdata, so the picker needs loaded schedule data.
        DPCManager.getInstance().setDecorBG(getScheduleDates());

        picker.initCircle(DPCManager.getInstance().yearAndMonths);

        picker.setDate(currentYear, currentMonth);

        picker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                // Fills a circle inscribed in each marked day cell, with a radius of half the cell
                // width.
                paint.setColor(0x501FAC8C);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, paint);
            }
        });

        picker.setMode(DPMode.SINGLE);
        picker.setFestivalDisplay(false);
        picker.setHolidayDisplay(false);
        picker.setTodayDisplay(true);
        picker.setDeferredDisplay(false);
        picker.setOnPickedCloseListener(new DatePicker.OnPickedCloseListener() {
            @Override
            public void onPickedClose() {
                pickerDialog.dismiss();
            }
        });
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                // Only dates in scheduleDates are accepted, so the picked day always has at least one
                // schedule entry. Any other day just shows a toast and leaves the dialog open.
                if (hasScheduleDate(date)) {
                    // The picked text is parsed with the same unpadded pattern that getScheduleDates
                    // produces.
                    setView(DateUtil.getDateTime("yyyy-M-d", date));
                    // The dialog closes only after the grid has been redrawn for the picked date.
                    pickerDialog.dismiss();
                } else {
                    Toast.makeText(baseContext, "无号源！请选择有号源的日期", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The picker is set as the window content after show().
        pickerDialog.getWindow().setContentView(picker, params);
        pickerDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Built once: while scheduleDates is non-empty, later calls return it unchanged even if appointNum
     * has since been replaced. Duplicate dates are added only once.
     */
    public ArrayList getScheduleDates() {
        // Converts each entry date to the form the date picker reports, for example a month or day
        // written 03 becomes 3. replaceAll removes every "-0", while "-10" or "-20" stay unchanged
        // because they do not contain that text.
        if (scheduleDates.size() > 0) {
            return scheduleDates;
        }
        // Requires appointNum and its appointdata to be non-null.
        for (AppointNumList numList : appointNum.appointdata) {
            String s = null;
            if (-1 != numList.date.indexOf("-0")) {
                s = numList.date.replaceAll("-0", "-");
            }
            if (s == null) {
                s = numList.date;
            }
            // The duplicate check uses the same list being filled, so several entries on one day
            // produce one date.
            if (!hasScheduleDate(s)) {
                scheduleDates.add(s);
            }
        }
        return scheduleDates;
    }

    /**
     * Linear, exact-text search of scheduleDates. It returns false on an empty list, so before
     * getScheduleDates runs no date matches.
     */
    public boolean hasScheduleDate(String d) {
        boolean hasE = false;
        for (String s : scheduleDates) {
            if (s.equals(d)) {
                hasE = true;
                break;
            }
        }
        return hasE;
    }

    /**
     * 根据选中的日期 获取对应的 appointnumlist value
     */
    public ArrayList<AppointNumList> getAppointNumList(Date dt) {
        // Always returns a new list, empty when nothing matches. setView treats empty and null
        // alike.
        ArrayList<AppointNumList> list = new ArrayList<AppointNumList>();
        for (AppointNumList numList : appointNum.appointdata) {
            // Matching is by exact text: the day is formatted with DateUtil.format3 and compared
            // to the entry's date string. Entry dates must therefore use that same pattern, and
            // morning and afternoon entries of one day both match.
            if (numList.date.equals(DateUtil.getDateTime(DateUtil.format3, dt.getTime()))) {
                list.add(numList);
            }
        }
        return list;
    }

    /**
     * getLayoutParams returns the params the parent assigned during addView, so every caller adds
     * the view to its row before calling this. Called earlier it would get null.
     */
    void setTextViewWidth(TextView view) {
        LayoutParams lp = view.getLayoutParams();
        lp.width = numWidth;
        lp.height = LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
        view.setGravity(Gravity.CENTER);

    }

    /**
     * Cells backed by at least one period become clickable "预约" cells. Every other cell, including
     * a null numList, gets the white background and no listener.
     */
    void setNumText(TextView view, final AppointNumList numList) {
        view.setPadding(0, topW, 0, topW);
        if (numList != null && numList.list != null && numList.list.size() > 0) {
            hasNum = true;
            view.setTextColor(getResources().getColor(R.color.white));
            view.setText("预约");
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A second click on the cell already chosen does nothing. Otherwise the new
                    // cell turns orange and the previously chosen one turns green, its normal look
                    // for having numbers.
                    if (currentNumList == null || !currentNumList.equals(numList)) {
                        if (payLay.getVisibility() == View.GONE)
                            payLay.setVisibility(View.VISIBLE);
                        if (chooseNumView != null) {
                            choosedNumView = chooseNumView;
                        }
                        chooseNumView = (TextView) v;
                        chooseNumView.setBackgroundResource(R.drawable.pubappoint_orange_corners);
                        if (choosedNumView != null) {
                            choosedNumView.setBackgroundResource(R.drawable.pubappoint_green_corners);
                        }
                        currentNumList = numList;
                        // The fee shows blank when pay is empty, the text "null" or "0", so a free
                        // slot reads "诊疗费 ￥" with nothing after it.
                        numpay.setText("诊疗费 ￥" + (StringUtil.isEmpty(numList.pay) || "null".equals(numList.pay) || "0".equals(numList.pay) ? "" : numList.pay));
                        setNumView(numList);
                    }
                }
            });
            view.setBackgroundResource(R.drawable.pubappoint_numbg);
        } else {
            view.setBackgroundResource(R.drawable.pubappoint_white_corners);
        }
    }

    /**
     * The entry behind the highlighted cell. setView resets it to null on every redraw.
     */
    AppointNumList currentNumList;

    /**
     * Replaces the period list with one item per period of the chosen half-day. Each item is half
     * the screen wide and shows start-end and the remaining count.
     */
    void setNumView(final AppointNumList numList) {
        linearLineWrapLayout.removeAllViews();
        if (numList.list != null && numList.list.size() > 0) {
            for (final AppointNumVo vo : numList.list) {
                LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.pubappoint_num, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(layWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TextView) view.findViewById(R.id.time)).setText(vo.startdate + "-" + vo.enddate);
                ((TextView) view.findViewById(R.id.num)).setText("余" + vo.availablecount);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Type 0 continues the booking flow in ConfirmActivity. It passes along
                        // the whole appointNum and hospital id, and this screen stays open until
                        // the confirm broadcast closes it.
                        if (activityType == 0) {
                            Intent intent = new Intent(baseContext, ConfirmActivity.class);
                            intent.putExtra("docVo", docVo);
                            intent.putExtra("appointNumVo", vo);
                            intent.putExtra("date", numList.date);
                            intent.putExtra("duty", numList.duty);
                            intent.putExtra("pay", numList.pay);
                            intent.putExtra("week", numList.week);
                            intent.putExtra("appointNum", appointNum);
                            intent.putExtra("hospitalid", hospitalid);
                            startActivity(intent);
                        } else {
                            // Any other type reuses the launching intent as the result, so the
                            // caller gets its own extras back plus the chosen period, day details
                            // and doctor.
                            Intent intent = getIntent();
                            intent.putExtra("appointNumVo", vo);
                            intent.putExtra("date", numList.date);
                            intent.putExtra("duty", numList.duty);
                            intent.putExtra("pay", numList.pay);
                            intent.putExtra("week", numList.week);
                            intent.putExtra("docVo", docVo);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                linearLineWrapLayout.addView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending fetch so onPostExecute does not draw into a destroyed screen.
        AsyncTaskUtil.cancelTask(task);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            // Nulling the receiver keeps it from being unregistered twice.
            broadcastReceiver = null;
        }
    }

    /**
     * 得到排班显示的起始日期
     *
     * @return 第一天号源不早于七天后时为该日期，否则为今天
     */
    public Date getStartDate() {
        if (appointNum == null || appointNum.appointdata == null || appointNum.appointdata.size() <= 0) {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return calendar.getTime();
        } else {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 7);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            try {
                // When TimeUtil.dateCompare returns zero or more for the first entry's date
                // against that threshold, the grid starts on that date instead of today.
                if (TimeUtil.dateCompare(DateUtil.format3.parse(appointNum.appointdata.get(0).date), calendar.getTime()) >= 0) {
                    return DateUtil.format3.parse(appointNum.appointdata.get(0).date);
                }
            } catch (ParseException e) {
                // A first date that format3 cannot parse falls through to today.
                e.printStackTrace();
            }
        }
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar.getTime();
    }

    /**
     * Closes this screen when the confirm action is broadcast, so the user does not come back to a
     * finished selection.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.community.pub.pubappoint.confirm".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Fetches the current doctor's half-day schedule for the logged-in user and, on success,
     * rebuilds appointNum around docVo alone.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<AppointNumList>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ResultModel<ArrayList<AppointNumList>> doInBackground(Void... params) {
            // Reads docVo, deptVo and loginUser, so all three must be set before execute().
            return HttpApi.getInstance().parserArray(AppointNumList.class, "auth/appoint/pub/listbydoctornew",
                    new BsoftNameValuePair("did", docVo.id),
                    new BsoftNameValuePair("orgid", docVo.orgid),
                    new BsoftNameValuePair("deptcode", deptVo.code),
                    new BsoftNameValuePair("doctorcode", docVo.code),
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn)
            );
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AppointNumList>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // Status 1 with an empty list changes nothing, so the previous grid, if any,
                    // stays on screen.
                    if (result.list != null && result.list.size() > 0) {
                        // A fresh AppointNum replaces the old one. scheduleDates is not rebuilt
                        // while it already holds dates (see getScheduleDates).
                        appointNum = new AppointNum();
                        appointNum.appointdata = result.list;
                        appointNum.doctordata = new ArrayList<DoctorVo>();
                        appointNum.doctordata.add(docVo);
                        setView(getStartDate());
                    }
                } else {
                    ((TextView) findViewById(R.id.deptname)).setText("加载失败");
                    result.showToast(baseContext);
                }

            } else {
                ((TextView) findViewById(R.id.deptname)).setText("加载失败");
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Runs in every outcome, so the progress bar never stays visible after a response.
            progressBar.setVisibility(View.GONE);
        }
    }
}
