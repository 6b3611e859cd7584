/*
 * Reads and writes a home-page message's type and title as a two-key JSON object, so toJson output
 * can be fed back to buideJson unchanged.
 */
package com.dallavan.community.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：首页消息
 */
public class IndexMsgVo extends AbsBaseVoSerializ {
    //类型 0102头像 0103个人信息 0104档案，02xx~07xx为各类消息
    public String type;
    public String title;

    @Override
    public void buideJson(JSONObject job) {
        // A missing key leaves the field null rather than an empty string.
        type = job.optString("type", null);
        title = job.optString("title", null);
    }

    @Override
    public JSONObject toJson() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", type);
            ob.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }
}
