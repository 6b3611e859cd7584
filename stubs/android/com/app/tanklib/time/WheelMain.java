/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): year / month /
 * day wheels (and hour / minute with time) put into the given container view. Written from the
 * app's callers.
 */
package com.app.tanklib.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WheelMain {
    /** Screen height, set by the caller (the original sized its wheels' text with it). */
    public int screenheight;
    private final ViewGroup container;
    private final boolean hasTime;
    private NumberPicker year, month, day, hour, minute;

    /** timepickerView: a ViewGroup (e.g. a horizontal LinearLayout) that receives the wheels. */
    public WheelMain(View timepickerView, boolean hasTime) {
        this.container = (ViewGroup) timepickerView;
        this.hasTime = hasTime;
    }

    /** month0: 0 for January. */
    public void initDateTimePicker(int y, int month0, int d) {
        container.removeAllViews();
        year = wheel(1900, 2100, y);
        month = wheel(1, 12, month0 + 1);
        day = wheel(1, 31, d);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day.setMaxValue(new GregorianCalendar(year.getValue(), month.getValue() - 1, 1)
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
        fixDays.onValueChange(null, 0, 0);
        if (hasTime) {
            Calendar now = Calendar.getInstance();
            hour = wheel(0, 23, now.get(Calendar.HOUR_OF_DAY));
            minute = wheel(0, 59, now.get(Calendar.MINUTE));
        }
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(container.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        container.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** "yyyy-MM-dd", with " HH:mm" when made with time. */
    public String getTime() {
        String date = String.format("%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
        return hasTime ? date + String.format(" %02d:%02d", hour.getValue(), minute.getValue()) : date;
    }
}
