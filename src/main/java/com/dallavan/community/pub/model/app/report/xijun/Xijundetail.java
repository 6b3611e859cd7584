/*
 * One test item: a project name and its result string.
 */
package com.dallavan.community.pub.model.app.report.xijun;

/**
 * 功能：细菌检验项目
 */
public class Xijundetail {
    public String projectname;
    public String result;
}
