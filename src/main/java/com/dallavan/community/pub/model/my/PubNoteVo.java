package com.dallavan.community.pub.model.my;

/**
 * 功能：预约记录
 */
public class PubNoteVo {
    public String id;
    public String workid;
    public String idcard;
    public String cardtype;
    public long orgid;
    public String orgcode;
    public String orgname;
    public String deptname;
    public String doctorname;
    //就诊人
    public String name;
    //流水号
    public String seqcode;
    //就诊日期(毫秒)
    public long appointtime;
    //时段 HH:mm
    public String startdate;
    public String enddate;
    //提交时间(毫秒)
    public long createdate;
    //1已预约 2已就诊 3已取消
    public int appointstatus;
    //来源 1电话 2网站 3APP 4微信
    public int appointsource;
}
