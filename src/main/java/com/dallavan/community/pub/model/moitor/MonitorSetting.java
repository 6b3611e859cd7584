/*
 * A monitoring item's icon resource, name, show flag and id, converted to and from a flat four-key
 * JSON object. buideJson reads exactly the keys that toJson writes.
 */
package com.dallavan.community.pub.model.moitor;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的监测设置，toJson的键与字段同名（以JSON.parseArray读回）
 */
public class MonitorSetting extends AbsBaseVoSerializ {
    //图标资源
    public int icon;
    public String name;
    //1显示 0不显示
    public int flag;
    public int id;

    /**
     * Creates a blank instance, which buideJson or a reader that fills fields by name then
     * populates.
     */
    public MonitorSetting() {
    }

    public MonitorSetting(int icon, String name, int flag, int id) {
        this.icon = icon;
        this.name = name;
        this.flag = flag;
        this.id = id;
    }

    @Override
    public void buideJson(JSONObject job) {
        // optInt falls back to 0 for a missing key, so an absent flag reads as 0, the not-shown
        // value.
        icon = job.optInt("icon");
        name = job.optString("name", null);
        flag = job.optInt("flag");
        id = job.optInt("id");
    }

    @Override
    public JSONObject toJson() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("icon", icon);
            ob.put("name", name);
            ob.put("flag", flag);
            ob.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }
}
