/*
 * Holds four habit codes as ints, each 0 until assigned. buideJson reads nothing from its argument
 * and toJson returns null.
 */
package com.dallavan.community.pub.model.app.healthfile;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthFileLifeStyle extends AbsBaseVoSerializ {
    //    吸烟习惯
    public int smoke;
    //    饮酒习惯
    public int drink;
    //    饮食习惯
    public int eatEhabit;
    //    运动习惯
    public int train;

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
