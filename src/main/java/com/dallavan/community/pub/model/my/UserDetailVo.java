/*
 * Carries a user's profile as public fields: identity and contact data, region ids with a display
 * address, a sex code, a birth date and a list of MyCardVo that starts empty rather than null.
 * buideJson does nothing and toJson returns null.
 */
package com.dallavan.community.pub.model.my;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：个人资料
 */
public class UserDetailVo extends AbsBaseVoSerializ {
    public String nationality;
    public String cardtype;
    public String realname;
    public String idcard;
    public String mobile;
    //地址（显示用）
    public String addressstr;
    public String detailadr;
    public String provinceid;
    public String cityid;
    public String districtid;
    public String streetid;
    public String streetstr;
    //1男 2女
    public int sexcode;
    //出生日期(毫秒)，-1为未设置
    public long birthdate = -1;
    public ArrayList<MyCardVo> cards = new ArrayList<>();

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
