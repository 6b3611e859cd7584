/*
 * Holds ids, names and profile fields as public members. expert starts as an empty string, while
 * the other reference fields start null. buideJson reads nothing from its argument and toJson
 * returns null.
 */
package com.dallavan.community.pub.model.app.familydoc;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：家庭医生签约医生信息
 */
public class DoctorVo extends AbsBaseVoSerializ {
    //医生编号
    public Long id;
    public Long orgid;
    public String orgname;
    public Long doctorid;
    public String name;
    //性别
    public int sexcode;
    //职称
    public String professionaltitle;
    //专长
    public String expert = "";
    //签约计数
    public int signcount;
    //头像
    public String header;
    //简介
    public String introduce;
    public String code;
    public long rid;

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
