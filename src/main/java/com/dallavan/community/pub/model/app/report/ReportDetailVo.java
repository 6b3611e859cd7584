/*
 * One report's details: check and report times, organisation, diagnosis, seeimage, remark, opinion
 * and ReportListVo result rows.
 */
package com.dallavan.community.pub.model.app.report;

import java.util.ArrayList;

/**
 * 功能：报告详情
 */
public class ReportDetailVo {
    public String timecheck;
    public String timereport;
    public String orgreport;
    public String diagnosis;
    public String seeimage;
    public String remark;
    public String opinion;
    public ArrayList<ReportListVo> listReportInfoExt;
}
