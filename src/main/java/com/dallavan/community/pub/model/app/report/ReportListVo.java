/*
 * One result row: item, value, abnormal mark, reference range and unit, all as strings.
 */
package com.dallavan.community.pub.model.app.report;

/**
 * 功能：检验项目结果
 */
public class ReportListVo {
    public String inspectionitem;
    public String result;
    //异常标记，如↑
    public String abnormalmark;
    public String referencerange;
    public String unit;
}
