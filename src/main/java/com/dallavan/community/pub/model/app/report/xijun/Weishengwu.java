package com.dallavan.community.pub.model.app.report.xijun;

/**
 * 功能：药敏结果
 */
public class Weishengwu {
    //药物名称
    public String ymmc;
    //结果描述
    public String jcjgms;
}
