/*
 * Describes one prescribed medicine by name, with route, dose, frequency and days all kept as
 * strings, so no number parsing happens here.
 */
package com.dallavan.community.pub.model.app.diagnosis;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：诊疗用药
 */
public class DiagnosisMedicine extends AbsBaseVoSerializ {
    public String name;
    //用法
    public String route;
    //剂量
    public String dose;
    //频次
    public String frequency;
    //天数
    public String days;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
