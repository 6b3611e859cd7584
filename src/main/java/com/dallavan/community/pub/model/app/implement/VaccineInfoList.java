/*
 * Pairs a target string with an ArrayList of VaccineInfo entries. buideJson reads nothing from its
 * argument and toJson returns null.
 */
package com.dallavan.community.pub.model.app.implement;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VaccineInfoList extends AbsBaseVoSerializ {
    public String target;
    public ArrayList<VaccineInfo> list;
    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
