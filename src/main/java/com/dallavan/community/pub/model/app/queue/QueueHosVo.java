/*
 * Identifies a queue-service hospital by its code and title, both plain strings.
 */
package com.dallavan.community.pub.model.app.queue;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：排队叫号医院
 */
public class QueueHosVo extends AbsBaseVoSerializ {
    //机构代码
    public String code;
    public String title;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
