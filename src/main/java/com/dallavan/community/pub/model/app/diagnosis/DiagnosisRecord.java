/*
 * Holds six public strings, set either through the six-argument constructor or by assignment.
 * buideJson reads nothing from its argument and toJson returns null.
 */
package com.dallavan.community.pub.model.app.diagnosis;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisRecord extends AbsBaseVoSerializ {

    public String recordId;
    public String hosname;
    public String hosid;
    public String deptname;
    public String diagnosis;
    public String date;

    /**
     * Leaves all six fields null until they are assigned.
     */
    public DiagnosisRecord() {
    }

    /**
     * The arguments map to fields in declaration order.
     */
    public DiagnosisRecord(String recordId, String hosname, String hosid, String deptname, String diagnosis, String date) {
        this.recordId = recordId;
        this.hosname = hosname;
        this.hosid = hosid;
        this.deptname = deptname;
        this.diagnosis = diagnosis;
        this.date = date;
    }

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
