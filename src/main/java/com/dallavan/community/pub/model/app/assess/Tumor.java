/*
 * Holds an assessment result: its creation time as a long and a list of nested Items, each holding
 * a name, result and advice string.
 */
package com.dallavan.community.pub.model.app.assess;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能：肿瘤评估结果
 */
public class Tumor extends AbsBaseVoSerializ {
    public long createdate;
    public ArrayList<Item> list;

    public static class Item implements Serializable {
        public String name;
        public String result;
        public String advice;
    }

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
