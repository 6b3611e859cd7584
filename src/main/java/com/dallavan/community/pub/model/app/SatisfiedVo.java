/*
 * Describes one visit awaiting evaluation: the eid, the doctor's header, sexcode, name and title,
 * the organisation and department names, and the visit date as a long.
 */
package com.dallavan.community.pub.model.app;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：待评价的就诊
 */
public class SatisfiedVo extends AbsBaseVoSerializ {
    //评价ID
    public String eid;
    public String header;
    public int sexcode;
    public String doctorname;
    public String professionaltitle;
    public String orgname;
    public String deptname;
    //就诊日期(毫秒)
    public long workdate;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
