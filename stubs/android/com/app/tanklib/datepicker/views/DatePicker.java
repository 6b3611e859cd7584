/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): a month calendar
 * that marks the DPCManager's days, hands a tapped day back as "yyyy-M-d", and has a close button.
 * Written from the app's callers.
 */
package com.app.tanklib.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.datepicker.bizs.calendars.DPCManager;
import com.app.tanklib.datepicker.bizs.decors.DPDecor;
import com.app.tanklib.datepicker.cons.DPMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DatePicker extends LinearLayout {

    public interface OnPickedCloseListener {
        void onPickedClose();
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final TextView title;
    private final MonthView monthView;
    private List<String> months = new ArrayList<String>();
    private int year, month;
    private DPDecor decor;
    private boolean todayDisplay;
    private OnPickedCloseListener closeListener;
    private OnDatePickedListener pickedListener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.addView(button("<", -1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title = button("", 0);
        head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        head.addView(button(">", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(head);
        monthView = new MonthView(context);
        int width = getResources().getDisplayMetrics().widthPixels;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, width * 7 / 8));
        TextView close = button("关闭", 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onPickedClose();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /** A text button; step != 0 makes it move the shown month. */
    private TextView button(String text, final int step) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        if (step != 0) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    move(step);
                }
            });
        }
        return view;
    }

    /** With months ("yyyy-M") given, the arrows step through these months only. */
    public void initCircle(List<String> months) {
        this.months = months;
    }

    /** month1: 1 for January. */
    public void setDate(int year, int month1) {
        this.year = year;
        this.month = month1;
        title.setText(year + "年" + month1 + "月");
        monthView.invalidate();
    }

    private void move(int step) {
        int i = months.indexOf(year + "-" + month) + step;
        if (!months.isEmpty() && i >= 0 && i < months.size()) {
            String[] ym = months.get(i).split("-");
            setDate(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
        } else if (months.isEmpty()) {
            Calendar cal = new GregorianCalendar(year, month - 1 + step, 1);
            setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        }
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
    }

    /** Only single-day picking exists. */
    public void setMode(DPMode mode) {
    }

    /** This stand-in has no festival data. */
    public void setFestivalDisplay(boolean display) {
    }

    /** This stand-in has no holiday data. */
    public void setHolidayDisplay(boolean display) {
    }

    /** Whether today's number is drawn in red. */
    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
    }

    /** This stand-in has no shifted working days. */
    public void setDeferredDisplay(boolean display) {
    }

    public void setOnPickedCloseListener(OnPickedCloseListener listener) {
        closeListener = listener;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        pickedListener = listener;
    }

    /** The days of the month in a 7 x 6 grid, Sunday first. */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect cell = new Rect();

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private int firstColumn() {
            return new GregorianCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK) - 1;
        }

        private void cellOf(int day) {
            int pos = firstColumn() + day - 1, w = getWidth() / 7, h = getHeight() / 6;
            cell.set(pos % 7 * w, pos / 7 * h, pos % 7 * w + w, pos / 7 * h + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Calendar today = Calendar.getInstance();
            int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            paint.setTextSize(getHeight() / 6 / 3f);
            for (int d = 1; d <= days; d++) {
                cellOf(d);
                if (decor != null && DPCManager.getInstance().isDecorBG(year + "-" + month + "-" + d)) {
                    decor.drawDecorBG(canvas, cell, paint);
                }
                boolean isToday = todayDisplay && today.get(Calendar.YEAR) == year
                        && today.get(Calendar.MONTH) + 1 == month && today.get(Calendar.DATE) == d;
                paint.setColor(isToday ? Color.RED : Color.DKGRAY);
                canvas.drawText(String.valueOf(d), cell.centerX(), cell.centerY() + paint.getTextSize() / 3, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && pickedListener != null) {
                int pos = (int) (event.getY() / (getHeight() / 6)) * 7 + (int) (event.getX() / (getWidth() / 7));
                int day = pos - firstColumn() + 1;
                if (day >= 1 && day <= new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    pickedListener.onDatePicked(year + "-" + month + "-" + day);
                }
            }
            return true;
        }
    }
}
