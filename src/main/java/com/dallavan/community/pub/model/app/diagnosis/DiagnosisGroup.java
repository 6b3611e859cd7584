/*
 * Holds a name and a list of DiagnosisRecord entries in the field reords. buideJson reads nothing
 * from its argument and toJson returns null.
 */
package com.dallavan.community.pub.model.app.diagnosis;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisGroup extends AbsBaseVoSerializ {
    public String name;
    public List<DiagnosisRecord> reords;


    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
