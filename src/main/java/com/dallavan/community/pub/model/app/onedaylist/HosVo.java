/*
 * Converts a hospital's orgid and orgname to and from a two-key JSON object; SignHosVo extends it
 * and builds on these keys.
 */
package com.dallavan.community.pub.model.app.onedaylist;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：费用查询医院
 */
public class HosVo extends AbsBaseVoSerializ {
    public String orgid;
    public String orgname;

    @Override
    public void buideJson(JSONObject job) {
        // A missing key leaves null, and putting a null value writes no key, so a round trip keeps
        // unset values unset.
        orgid = job.optString("orgid", null);
        orgname = job.optString("orgname", null);
    }

    @Override
    public JSONObject toJson() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("orgid", orgid);
            ob.put("orgname", orgname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }
}
