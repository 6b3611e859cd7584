package com.github.mikephil.charting.utils;

/** Stand-in for the chart library's old API (not served in this form): where the x labels go. */
public class XLabels {
    public enum XLabelPosition { TOP, BOTTOM }

    public XLabelPosition position = XLabelPosition.TOP;
    public boolean centerText = true;

    public void setPosition(XLabelPosition position) { this.position = position; }

    /** true: a label sits between its point and the next one; false: under its point. */
    public void setCenterXLabelText(boolean center) { centerText = center; }
}
