/*
 * A queue department with a list of child QueueDeptVo entries, so departments can nest as a tree
 * of any depth.
 */
package com.dallavan.community.pub.model.app.queue;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.List;

import org.json.JSONObject;

/**
 * 功能：排队叫号科室（含下级科室）
 */
public class QueueDeptVo extends AbsBaseVoSerializ {
    public String deptcode;
    public String deptname;
    public List<QueueDeptVo> child;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
