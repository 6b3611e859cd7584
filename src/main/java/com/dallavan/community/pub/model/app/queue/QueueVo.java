package com.dallavan.community.pub.model.app.queue;

/**
 * 功能：排队信息
 */
public class QueueVo {
    //更新时间 yyyy-MM-dd HH:mm:ss
    public String updateTime;
    public String deptname;
    public String patientname;
    //等候提示
    public String waitTips;
    //等候人数
    public String waitnum;
    //我的号
    public String mynum;
}
