/*
 * Holds one family member as public fields. Equality and hashing use only id, so two records with
 * the same id match in sets and maps whatever their other fields hold. buideJson does nothing and
 * toJson returns null.
 */
package com.dallavan.community.pub.model.my;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：家庭成员，按id判等
 */
public class MyFamilyVo extends AbsBaseVoSerializ {
    public String id;
    public String realname;
    public String idcard;
    //关系，"0"为本人
    public String relation;
    //头像地址
    public String header;
    public String mobile;
    public String cardtype;
    public String nationality;
    //1男 2女
    public int sexcode;
    //出生日期(毫秒)，-1为未知
    public long birthdate = -1;
    //1已激活
    public int activated;

    @Override
    public boolean equals(Object o) {
        // A null id never matches, so a record without an id equals no other record.
        return o instanceof MyFamilyVo && id != null && id.equals(((MyFamilyVo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
