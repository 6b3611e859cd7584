package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** Stand-in for the chart library's old API (not served in this form): x labels and the lines drawn over them. */
public class LineData {
    public final ArrayList<String> xVals;
    public final ArrayList<LineDataSet> dataSets;

    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
    }

    public LineData(ArrayList<String> xVals, LineDataSet dataSet) {
        this(xVals, new ArrayList<LineDataSet>());
        dataSets.add(dataSet);
    }

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }
}
