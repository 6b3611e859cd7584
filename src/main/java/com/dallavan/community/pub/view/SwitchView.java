/*
 * A two-item toggle: two equal-width labels side by side, with one highlighted. A tap anywhere on
 * the view moves the highlight to the other label. checked holds the index 0 or 1 and starts at 0.
 * refresh repaints both labels from it and must run after every change.
 */
package com.dallavan.community.pub.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.community.pub.R;

/**
 * 功能：二选一开关，点击在左右两项间切换，默认选中左项
 */
public class SwitchView extends LinearLayout implements View.OnClickListener {
    private final TextView[] items = new TextView[2];
    private int checked;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 2; i++) {
            items[i] = new TextView(context);
            items[i].setGravity(Gravity.CENTER);
            items[i].setPadding(24, 8, 24, 8);
            // A width of 0 with weight 1 on both children splits the width evenly.
            addView(items[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setOnClickListener(this);
        refresh();
    }

    public void setSwitchText(String left, String right) {
        items[0].setText(left);
        items[1].setText(right);
    }

    @Override
    public void onClick(View v) {
        // 1 - checked flips 0 to 1 and 1 to 0.
        checked = 1 - checked;
        refresh();
    }

    private void refresh() {
        int color = getResources().getColor(R.color.actionbar_bg);
        for (int i = 0; i < 2; i++) {
            // The chosen label gets the action bar colour with white text, and the other label
            // gets the inverse.
            items[i].setBackgroundColor(i == checked ? color : Color.WHITE);
            items[i].setTextColor(i == checked ? Color.WHITE : color);
        }
    }
}
