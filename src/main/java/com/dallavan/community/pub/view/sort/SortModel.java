/*
 * Holds one city name and maps it to and from a JSON object under the key "name".
 */
package com.dallavan.community.pub.view.sort;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：城市
 */
public class SortModel extends AbsBaseVoSerializ {
    public String name;

    @Override
    public void buideJson(JSONObject job) {
        // The null fallback leaves name null when the key is missing.
        name = job.optString("name", null);
    }

    @Override
    public JSONObject toJson() {
        JSONObject ob = new JSONObject();
        try {
            // On Android, JSONObject.put with a null value removes the key, so a null name yields
            // an empty object.
            ob.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }
}
