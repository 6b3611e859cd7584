/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): base of the app's
 * serialisable value objects. Written from the app's callers; called members only.
 */
package com.app.tanklib.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsBaseVoSerializ implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void buideJson(JSONObject job) throws JSONException;

    public abstract JSONObject toJson();

    /** Fills this object from a JSON object text; a null or unparsable text leaves it as it is. */
    public void buideJson(String json) {
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            buideJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The text of {@link #toJson()}, or null when it gives none. */
    public String toJsonString() {
        JSONObject ob = toJson();
        return ob == null ? null : ob.toString();
    }
}
