/*
 * Holds one reading as a value string and a date string, both kept as text. buideJson reads
 * nothing and toJson returns null.
 */
package com.dallavan.community.pub.model.app.healthfile;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthFileTarget extends AbsBaseVoSerializ {
    //    数值
    public String value;
    //    日期
    public String date;

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
