/*
 * Holds one reminder: an id, a kinds category, a title, content and a remindtime stored as a long.
 */
package com.dallavan.community.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：提醒
 */
public class RemindVo extends AbsBaseVoSerializ {
    public String id;
    //提醒类别，2为宝宝提醒
    public int kinds;
    public String title;
    public String content;
    public long remindtime;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
