/*
 * Wraps a Report that holds bacterial test detail rows and microbe projects, each as a list.
 */
package com.dallavan.community.pub.model.app.report.xijun;

import java.util.List;

/**
 * 功能：细菌报告详情
 */
public class LisXiJunDetailVo {
    public Report report;

    public static class Report {
        public List<Xijundetail> xijundetaillist;
        public List<Xijunproject> xijunprojectlist;
    }
}
