/*
 * One report list entry: identifiers, hospital, two timestamps, int codes for type, source and
 * read flag, plus title and orgname. Unset ints are 0, which flag reads as unread, but for type
 * and source 0 matches no listed code.
 */
package com.dallavan.community.pub.model.app.report;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：报告列表项
 */
public class ReportVo extends AbsBaseVoSerializ {
    public String id;
    public String itemname;
    public String hosname;
    public String hosid;
    //单号
    public String oddnumber;
    //时间(毫秒)
    public long time;
    //报告时间(毫秒)
    public long reporttime;
    //1检验 2检查
    public int type;
    //1门诊 2住院
    public int source;
    //0未读 1已读
    public int flag;
    public String title;
    public String orgname;

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
