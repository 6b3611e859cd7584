/*
 * Holds one department record as five public strings and converts it to and from an org.json
 * object. buideJson and toJson use the same keys, so feeding toJson's output back to buideJson
 * restores the fields. The orgid field travels under the key "oid".
 */
package com.dallavan.community.pub.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：科室model
 */
public class DeptModelVo extends AbsBaseVoSerializ {
    private static final long serialVersionUID = 1L;
    //id
    public String id;
    //机构ID
    public String orgid;
    //名称
    public String title;
    //父节点
    public String pid;
    //代码
    public String code;

    /**
     * 功能：解析返回json
     */
    @Override
    public void buideJson(JSONObject job) {
        try {
            // A key that is absent or JSON null is skipped, so its field keeps its previous value.
            // If getString throws, the exception is printed and the later keys are not read.
            if (!job.isNull("id")) {
                id = job.getString("id");
            }
            if (!job.isNull("oid")) {
                orgid = job.getString("oid");
            }
            if (!job.isNull("title")) {
                title = job.getString("title");
            }
            if (!job.isNull("pid")) {
                pid = job.getString("pid");
            }
            if (!job.isNull("code")) {
                code = job.getString("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("id", id);
            ob.put("oid", orgid);
            ob.put("title", title);
            ob.put("pid", pid);
            ob.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }

}
