/*
 * One message in a consultation thread: its id, sender type, text and timestamp, plus attached
 * ConImageVo pictures; the list is null until assigned.
 */
package com.dallavan.community.pub.model.app.consult;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.List;

import org.json.JSONObject;

/**
 * 功能：咨询详情中的一条消息
 */
public class ConDetaiListVo extends AbsBaseVoSerializ {
    public long id;
    //1 居民, 2 医生
    public int type;
    public String content;
    //时间(毫秒)
    public long contentdate;
    public List<ConImageVo> pictures;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
