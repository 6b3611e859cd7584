/*
 * Converts the home-page payload, an unread count plus IndexMsgVo events, to and from JSON. Each
 * event is handled by its own buideJson and toJson.
 */
package com.dallavan.community.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：首页数据（缓存于"index"）
 */
public class IndexVo extends AbsBaseVoSerializ {
    public List<IndexMsgVo> events;
    //未读消息数
    public int msgCount;

    @Override
    public void buideJson(JSONObject job) throws JSONException {
        msgCount = job.optInt("msgCount");
        // Events are replaced only when an "events" array exists. Otherwise a fresh object keeps
        // null, while an empty array gives an empty list.
        JSONArray array = job.optJSONArray("events");
        if (array != null) {
            events = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                IndexMsgVo vo = new IndexMsgVo();
                vo.buideJson(array.getJSONObject(i));
                events.add(vo);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("msgCount", msgCount);
            // Null events are left out, so reading the object back leaves events null rather than
            // an empty list.
            if (events != null) {
                JSONArray array = new JSONArray();
                for (IndexMsgVo vo : events) {
                    array.put(vo.toJson());
                }
                ob.put("events", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }
}
