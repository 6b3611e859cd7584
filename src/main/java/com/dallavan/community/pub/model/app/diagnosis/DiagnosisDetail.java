/*
 * Holds two public lists: ReportHeader entries in reports and DiagnosisMedicine entries in
 * medicines. buideJson reads nothing from its argument and toJson returns null.
 */
package com.dallavan.community.pub.model.app.diagnosis;

import com.app.tanklib.model.AbsBaseVoSerializ;
import com.dallavan.community.pub.model.app.report.ReportHeader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisDetail extends AbsBaseVoSerializ {
    public List<ReportHeader> reports;
    public List<DiagnosisMedicine> medicines;


    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
