/*
 * Wraps the single fileurl of one picture attached to a consultation message.
 */
package com.dallavan.community.pub.model.app.consult;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：咨询图片
 */
public class ConImageVo extends AbsBaseVoSerializ {
    public String fileurl;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
