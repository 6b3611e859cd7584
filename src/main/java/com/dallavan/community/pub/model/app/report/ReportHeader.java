/*
 * Identifies a report within a treatment record by item name, odd number, hospital name and id,
 * and an int type code.
 */
package com.dallavan.community.pub.model.app.report;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：诊疗记录中的报告
 */
public class ReportHeader extends AbsBaseVoSerializ {
    public String itemname;
    public String oddnumber;
    public String hosname;
    public String hosid;
    //1检验 2检查
    public int type;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
