/*
 * Holds one push message's title, description, type code and login flag. Its JSON hooks read
 * nothing and toJson returns null.
 */
package com.dallavan.community.pub.push;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：推送消息
 */
public class PushInfo extends AbsBaseVoSerializ {
    public String title;
    public String description;
    //消息类型，如0102
    public String type;
    //1需重新登录
    public int login;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
