/*
 * Describes one appointment time slot: start and end times as strings, the remaining count, and
 * the reservenum slot identifier.
 */
package com.dallavan.community.pub.model.app;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：号源时段
 */
public class AppointNumVo extends AbsBaseVoSerializ {
    //开始时间 HH:mm
    public String startdate;
    //结束时间 HH:mm
    public String enddate;
    //剩余数
    public int availablecount;
    //号源ID
    public String reservenum;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
