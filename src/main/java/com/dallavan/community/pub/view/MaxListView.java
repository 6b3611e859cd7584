/*
 * A ListView that takes the height of all its rows instead of the height its parent offers.
 */
package com.dallavan.community.pub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 功能：在ScrollView中显示全部行的ListView
 */
public class MaxListView extends ListView {

    public MaxListView(Context context) {
        super(context);
    }

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec. With AT_MOST, ListView
        // measures every row and reports their total height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
