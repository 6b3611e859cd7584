package com.dallavan.community.pub.model.app;

/**
 * 功能：签约机构
 */
public class SignVo {
    //机构ID
    public long orgid;
    //机构名称
    public String orgname;
    //地区ID
    public int regionid;
    //地区名称
    public String regionname;
}
