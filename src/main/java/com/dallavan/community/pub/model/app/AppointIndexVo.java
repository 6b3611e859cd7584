package com.dallavan.community.pub.model.app;

/**
 * 功能：预约挂号首页
 */
public class AppointIndexVo {
    //是否已完善资料
    public String iscompleted;
}
