/*
 * Holds a consultation evaluation: an int score and its written content.
 */
package com.dallavan.community.pub.model.app.consult;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：咨询评价
 */
public class EvaluateVo extends AbsBaseVoSerializ {
    public int score;
    public String content;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
