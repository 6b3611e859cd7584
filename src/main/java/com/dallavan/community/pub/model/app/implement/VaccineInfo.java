/*
 * Holds one vaccine entry: descriptive strings plus the int fields free, current, must and count,
 * which default to 0. buideJson reads nothing from its argument and toJson returns null, so every
 * field holds only what is assigned.
 */
package com.dallavan.community.pub.model.app.implement;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：疫苗信息
 */
public class VaccineInfo extends AbsBaseVoSerializ {
    //接种id
    public String id;
    public String code;
    //接种疫苗名称
    public String name;
    //接种剂次
    public String times;
    //适用人群
    public String target;
    //接种方法
    public String part;
    //可预防疾病
    public String prophylactic;
    //主要副作用
    public String meno;
    public int free;
    public int current;
    public int must;
    public int count;

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }

}
