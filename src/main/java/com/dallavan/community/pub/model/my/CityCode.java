/*
 * A region given as two strings, ID and Title, both null until assigned.
 */
package com.dallavan.community.pub.model.my;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：区域，ID为"0"表示全部
 */
public class CityCode extends AbsBaseVoSerializ {
    public String ID;
    public String Title;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
