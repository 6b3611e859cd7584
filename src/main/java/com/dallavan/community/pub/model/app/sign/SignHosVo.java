/*
 * Adds latitude and longitude strings to the onedaylist HosVo and extends both of its JSON methods
 * to carry them.
 */
package com.dallavan.community.pub.model.app.sign;

import com.dallavan.community.pub.model.app.onedaylist.HosVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：签约（取号）医院，字段与存取同费用查询医院(orgid, orgname)，另有医院坐标（签到距离）
 */
public class SignHosVo extends HosVo {
    public String latitude;
    public String longitude;

    @Override
    public void buideJson(JSONObject job) {
        super.buideJson(job);
        // The coordinates stay strings, and a missing key leaves null.
        latitude = job.optString("latitude", null);
        longitude = job.optString("longitude", null);
    }

    @Override
    public JSONObject toJson() {
        // Starts from the parent's object, so all four keys end up in one JSONObject.
        JSONObject ob = super.toJson();
        try {
            ob.put("latitude", latitude);
            ob.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }
}
