package com.github.mikephil.charting.data;

/** Stand-in for the chart library's old API (not served in this form): one point, y value at an x index. */
public class Entry {
    public final float val;
    public final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
