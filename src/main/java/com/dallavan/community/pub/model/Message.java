/*
 * A message category whose display name getName derives from kinds through a fixed table.
 */
package com.dallavan.community.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：消息分类
 */
public class Message extends AbsBaseVoSerializ {
    private static final String[] NAMES = {"系统消息", "系统消息", "健康提醒", "预约消息", "报告消息", "家医消息", "咨询消息", "系统消息"};
    //分类 2~7，其余为系统消息
    public int kinds;
    public String name;
    //未读数
    public int count;
    public String title;
    public String content;
    public long createdate;

    /**
     * 按分类取名称
     */
    public String getName() {
        // Codes 1 to 7 index NAMES directly and any other value uses entry 0, so kinds 3 gives
        // NAMES[3] and kinds 9 gives NAMES[0]. The name field is not read.
        return kinds > 0 && kinds < NAMES.length ? NAMES[kinds] : NAMES[0];
    }

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
