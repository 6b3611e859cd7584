/*
 * Holds history entries as public fields: a list of family-history strings and single strings for
 * the other histories. buideJson reads nothing from its argument and toJson returns null, so the
 * fields hold whatever is assigned to them.
 */
package com.dallavan.community.pub.model.app.healthfile;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthFileInfo extends AbsBaseVoSerializ {
    //    家族病史
    public List<String> familyHistorys;
    //    遗传病史
    public String heredityHistory;
    //    疾病史
    public String diseaseHistory;
    //    手术史
    public String operationHistory;
    //    过敏史
    public String allergicHistory;
    //    输血史
    public String transfusionHistory;

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
