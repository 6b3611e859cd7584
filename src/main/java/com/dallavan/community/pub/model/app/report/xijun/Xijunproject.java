/*
 * One microbe's name and value, with its list of Weishengwu drug results.
 */
package com.dallavan.community.pub.model.app.report.xijun;

import java.util.List;

/**
 * 功能：微生物及药敏
 */
public class Xijunproject {
    public String weishengwuname;
    public String weishengwuvalue;
    public List<Weishengwu> weishengwulist;
}
