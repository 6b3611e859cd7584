/*
 * A hospital record whose buideJson and toJson use the same eight keys, each named like its field,
 * so toJson output reads back into the same values.
 */
package com.dallavan.community.pub.model.my;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：医院
 */
public class HosVo extends AbsBaseVoSerializ {
    public String id;
    public String title;
    //医院代码(hospitalid)
    public String code;
    //等级代码
    public String rank;
    public String address;
    //距离(米)
    public String distance;
    //简介(HTML)
    public String introduce;
    //区域ID
    public String region;
    public String latitude;
    public String longitude;

    @Override
    public void buideJson(JSONObject job) {
        // optString with a null fallback leaves a missing key as null, and present values, numbers
        // included, come back as strings.
        id = job.optString("id", null);
        title = job.optString("title", null);
        code = job.optString("code", null);
        rank = job.optString("rank", null);
        address = job.optString("address", null);
        // distance stays a string, so any numeric use needs the caller to parse it.
        distance = job.optString("distance", null);
        introduce = job.optString("introduce", null);
        region = job.optString("region", null);
    }

    @Override
    public JSONObject toJson() {
        JSONObject ob = new JSONObject();
        try {
            // org.json drops keys put with null, so unset fields stay unset after buideJson.
            ob.put("id", id);
            ob.put("title", title);
            ob.put("code", code);
            ob.put("rank", rank);
            ob.put("address", address);
            ob.put("distance", distance);
            ob.put("introduce", introduce);
            ob.put("region", region);
        } catch (JSONException e) {
            // The catch only logs, and the object built so far is still returned.
            e.printStackTrace();
        }
        return ob;
    }
}
