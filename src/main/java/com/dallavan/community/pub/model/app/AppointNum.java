/*
 * Bundles two lists for one appointment lookup, slot entries of type AppointNumList and DoctorVo
 * doctors; both stay null until assigned.
 */
package com.dallavan.community.pub.model.app;

import com.app.tanklib.model.AbsBaseVoSerializ;
import com.dallavan.community.pub.model.DoctorVo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：医生及其号源
 */
public class AppointNum extends AbsBaseVoSerializ {
    public ArrayList<AppointNumList> appointdata;
    public ArrayList<DoctorVo> doctordata;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
