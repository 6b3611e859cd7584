package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/** Stand-in for the chart library's old API (not served in this form): one labelled line and its look. */
public class LineDataSet {
    public final ArrayList<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255);
    public int circleColor = color;
    public float lineWidth = 1f;
    public float circleSize = 4f;
    public boolean drawCircles = true;

    public LineDataSet(ArrayList<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setLineWidth(float width) { lineWidth = width; }
    public void setCircleSize(float size) { circleSize = size; }
    public void setDrawCircles(boolean draw) { drawCircles = draw; }
    /** The area under a line is filled only when filling is on, which no caller turns on. */
    public void setFillAlpha(int alpha) { }
    public void setFillColor(int color) { }
}
