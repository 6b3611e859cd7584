/*
 * Carries a list of AppointNumVo entries along with pay, date, duty and week strings. buideJson
 * reads nothing and toJson returns null. Equality and hashing use three of the strings.
 */
package com.dallavan.community.pub.model.app;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：号源列表
 */
public class AppointNumList extends AbsBaseVoSerializ {
    public List<AppointNumVo> list;
    public String pay;
    public String date;
    public String duty;
    public String week;

    @Override
    public void buideJson(JSONObject job) throws JSONException {
    }

    @Override
    public boolean equals(Object o) {
        // Two lists are equal when pay, duty and week all match; list and date are not compared.
        AppointNumList op = (AppointNumList) o;
        return pay.equals(op.pay) && duty.equals(op.duty) && week.equals(op.week);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares.
        return (pay + duty + week).hashCode();
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
