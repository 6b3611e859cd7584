/*
 * Bundles the latest reading, the target, and five reading lists, day_1 through day_365; each is
 * null until assigned.
 */
package com.dallavan.community.pub.model.monitor2;

import java.util.ArrayList;

/**
 * 功能：某项监测的最近数据、目标和各时段记录
 */
public class MonAllVo {
    public MonBaseDataVo last;
    public MonTarget mytarget;
    public ArrayList<MonBaseDataVo> day_1;
    public ArrayList<MonBaseDataVo> day_7;
    public ArrayList<MonBaseDataVo> day_14;
    public ArrayList<MonBaseDataVo> day_30;
    public ArrayList<MonBaseDataVo> day_365;
}
