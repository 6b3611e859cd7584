package com.dallavan.community.pub.model.app.familydoc;

/**
 * 功能：居民签约信息
 */
public class ResidentVo {
    public String docName;
    public String mobile;
    public String address;
    //1男 2女
    public int sexcode;
    //出生日期 yyyy-MM-dd
    public String birthdate;
}
