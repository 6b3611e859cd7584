/*
 * Target limits for blood pressure, blood sugar, height, weight and steps. Numeric fields default
 * to 0, so an unset limit cannot be told apart from a real 0.
 */
package com.dallavan.community.pub.model.monitor2;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：监测目标
 */
public class MonTarget extends AbsBaseVoSerializ {
    public int id;
    //收缩压上限/下限
    public int sbp;
    public int minsdp;
    //舒张压上限/下限
    public int dbp;
    public int mindbp;
    //餐前血糖上限、餐后血糖上限、血糖下限
    public double midsugar;
    public double maxsugar;
    public double minsugar;
    public int height;
    public double weight;
    public int step;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
