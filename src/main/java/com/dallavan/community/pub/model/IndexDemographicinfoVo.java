/*
 * Carries no data: buideJson ignores its input and toJson returns a new empty JSONObject, so a
 * round trip keeps nothing.
 */
package com.dallavan.community.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：首页居民信息（本地存取，无字段）
 */
public class IndexDemographicinfoVo extends AbsBaseVoSerializ {

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }
}
