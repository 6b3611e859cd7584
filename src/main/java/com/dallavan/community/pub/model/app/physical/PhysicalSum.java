package com.dallavan.community.pub.model.app.physical;

/**
 * 功能：体检总结
 */
public class PhysicalSum {
    //总结
    public String sumup;
    //建议
    public String advice;
}
