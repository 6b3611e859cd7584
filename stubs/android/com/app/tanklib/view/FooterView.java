/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the "load more"
 * row put under a list. Written from the app's callers.
 */
package com.app.tanklib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FooterView extends TextView {

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("点击加载更多");
        setTextColor(Color.GRAY);
        setGravity(Gravity.CENTER);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
    }
}
