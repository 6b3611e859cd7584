/*
 * One registration record with its ids, doctor, department, date and fees as strings. It also
 * holds isIn, a boolean that stays false until something sets it.
 */
package com.dallavan.community.pub.model.app.signmark;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：挂号记录
 */
public class SignOrderListVo extends AbsBaseVoSerializ {
    public String regRecordId;
    public String doctorName;
    public String deptName;
    //病人ID（缴费用）
    public String patientid;
    public String regDate;
    //诊疗费
    public String diagoniseFee;
    //挂号费
    public String regFee;
    //是否在医院方圆1千米内（本地，可签到）
    public boolean isIn;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
