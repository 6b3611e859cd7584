/*
 * Records a doctor from past appointments. The doctor, department and organisation are each
 * identified by id, code and name, and a header string is also kept.
 */
package com.dallavan.community.pub.model.app;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：预约历史（医生）
 */
public class PubappointHistoryVo extends AbsBaseVoSerializ {
    public String doctorid;
    public String doctorcode;
    public String doctorname;
    public String header;
    public String deptid;
    public String deptcode;
    public String deptname;
    public String orgid;
    public String orgcode;
    public String orgname;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
