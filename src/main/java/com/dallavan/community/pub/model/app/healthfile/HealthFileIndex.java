/*
 * Bundles health-file data: five lists of HealthFileTarget readings (systolic and diastolic
 * pressure, fasting and post-meal sugar, weight), a HealthFileUserInfo and a HealthFileInfo.
 * buideJson reads nothing from its argument and toJson returns null, so the public fields hold
 * only what is assigned to them.
 */
package com.dallavan.community.pub.model.app.healthfile;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthFileIndex extends AbsBaseVoSerializ {
    //    最新收缩血压
    public List<HealthFileTarget> spBloodPressures;
    //    最新舒张血压
    public List<HealthFileTarget> dpBloodPressures;
    //    空腹血糖
    public List<HealthFileTarget> fbsBloodSugars;
    //    餐后血糖
    public List<HealthFileTarget> pbsBloodSugars;
    //    体重
    public List<HealthFileTarget> weights;
    //    个人信息
    public HealthFileUserInfo userInfo;
    //    历史记录
    public HealthFileInfo info;

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
