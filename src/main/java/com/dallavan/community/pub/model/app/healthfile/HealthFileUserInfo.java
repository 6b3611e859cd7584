/*
 * Holds personal details, with sex and age as ints and the rest as strings, plus a nested
 * HealthFileLifeStyle that stays null until assigned. buideJson reads nothing from its argument
 * and toJson returns null.
 */
package com.dallavan.community.pub.model.app.healthfile;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthFileUserInfo extends AbsBaseVoSerializ {
    //    姓名
    public String name;
    //    性别
    public int sex;
    //    年龄
    public int age;
    //    民族
    public String nation;
    //    血型
    public String bloodType;
    //    rh血型
    public String rh;
    //   职业
    public String profession;
    //    生活方式
    public HealthFileLifeStyle lifeStyle;

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
