/*
 * Builds chart data for child growth standards from a JSON resource, parsed once through a lazily
 * created singleton. The constructor expands each table into one point per step, interpolating
 * linearly between its rows. It stores the x labels in xMap and, for each SD column, the chart
 * entries in yMap, both under the table key. The getters only look up those keys and return null
 * for a key the resource lacks.
 */
package com.dallavan.community.pub.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.AppContext;
import com.app.tanklib.util.StringUtil;
import com.dallavan.community.pub.R;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：儿童生长标准曲线（体重/年龄、身高/年龄、体重/身高，1男 2女，-3~+3个标准差），
 * 读自res/raw/grow_standard：每行[月龄或身高, SD3neg, SD2neg, SD1neg, SD0, SD1, SD2, SD3]，
 * 行间线性插值，年龄表每月一点（标签为月龄），身高表每0.1cm一点（标签"#.0"）。
 */
public class GrowCache {
    /**
     * Column names in row order: row column k+1 feeds the series SD[k].
     */
    private static final String[] SD = {"SD3neg", "SD2neg", "SD1neg", "SD0", "SD1", "SD2", "SD3"};
    private static GrowCache instance;
    private final Map<String, ArrayList<String>> xMap = new HashMap<>();
    private final Map<String, Map<String, ArrayList<Entry>>> yMap = new HashMap<>();

    /**
     * Synchronized so two first callers cannot parse the resource twice.
     */
    public static synchronized GrowCache getInstanse() {
        if (instance == null) {
            instance = new GrowCache(StringUtil.readFileFromRaw(AppContext.getContext(), R.raw.grow_standard));
        }
        return instance;
    }

    private GrowCache(String json) {
        JSONObject tables = JSON.parseObject(json);
        DecimalFormat df = new DecimalFormat("#.0");
        for (String key : tables.keySet()) {
            JSONArray rows = tables.getJSONArray(key);
            // 年龄表以月为步长，身高表以0.1cm为步长
            int perUnit = key.startsWith("wfh") ? 10 : 1;
            ArrayList<String> x = new ArrayList<>();
            Map<String, ArrayList<Entry>> y = new HashMap<>();
            for (String sd : SD) {
                y.put(sd, new ArrayList<Entry>());
            }
            // first and last are rounded to steps, so the curve spans the table from its first row
            // value to its last.
            int first = Math.round(rows.getJSONArray(0).getFloatValue(0) * perUnit);
            int last = Math.round(rows.getJSONArray(rows.size() - 1).getFloatValue(0) * perUnit);
            int row = 0;
            for (int i = first; i <= last; i++) {
                double v = (double) i / perUnit;
                // Moves to the segment whose next row is at or above v, but never past the
                // second-to-last row, so b always exists; each table needs at least two rows.
                while (row < rows.size() - 2 && rows.getJSONArray(row + 1).getDoubleValue(0) < v) {
                    row++;
                }
                JSONArray a = rows.getJSONArray(row);
                JSONArray b = rows.getJSONArray(row + 1);
                // t is v's place within the segment: for rows at 45.0 and 45.5 and v of 45.1, t is
                // 0.2, and each SD value is a's value plus a fifth of the gap to b's.
                double t = (v - a.getDoubleValue(0)) / (b.getDoubleValue(0) - a.getDoubleValue(0));
                for (int k = 0; k < SD.length; k++) {
                    double value = a.getDoubleValue(k + 1) + t * (b.getDoubleValue(k + 1) - a.getDoubleValue(k + 1));
                    // The x index is the label count before this point's label is added, so entry
                    // i lines up with label i.
                    y.get(SD[k]).add(new Entry((float) value, x.size()));
                }
                // Age labels are the month number; height labels are the value formatted with one
                // decimal.
                x.add(perUnit == 1 ? String.valueOf(i) : df.format(v));
            }
            xMap.put(key, x);
            yMap.put(key, y);
        }
    }

    public ArrayList<String> getWfaX1() {
        return xMap.get("wfa1");
    }

    public ArrayList<String> getHfaX1() {
        return xMap.get("hfa1");
    }

    public ArrayList<String> getWfhX1() {
        return xMap.get("wfh1");
    }

    public ArrayList<String> getWfaX2() {
        return xMap.get("wfa2");
    }

    public ArrayList<String> getHfaX2() {
        return xMap.get("hfa2");
    }

    public ArrayList<String> getWfhX2() {
        return xMap.get("wfh2");
    }

    public Map<String, ArrayList<Entry>> getWfa1() {
        return yMap.get("wfa1");
    }

    public Map<String, ArrayList<Entry>> getHfa1() {
        return yMap.get("hfa1");
    }

    public Map<String, ArrayList<Entry>> getWfh1() {
        return yMap.get("wfh1");
    }

    public Map<String, ArrayList<Entry>> getWfa2() {
        return yMap.get("wfa2");
    }

    public Map<String, ArrayList<Entry>> getHfa2() {
        return yMap.get("hfa2");
    }

    public Map<String, ArrayList<Entry>> getWfh2() {
        return yMap.get("wfh2");
    }
}
