/*
 * Holds one bookable doctor's identity, organisation and department, title, profile text and
 * remaining-slot count as public fields.
 */
package com.dallavan.community.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：预约挂号医生
 */
public class DoctorVo extends AbsBaseVoSerializ {
    public String id;
    //医生代码
    public String code;
    /**
     * The organisation is given by id and name, and the department by id, code and name; the
     * department's id and code are kept separately.
     */
    public String orgid;
    public String orgname;
    public String deptid;
    public String deptcode;
    public String deptname;
    public String name;
    //职称
    public String professionaltitle;
    //擅长(HTML)
    public String expert;
    //头像地址
    public String header;
    //简介(HTML)
    public String introduce;
    //1男 2女
    public int sexcode;
    //剩余号源
    public int availablecount;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
