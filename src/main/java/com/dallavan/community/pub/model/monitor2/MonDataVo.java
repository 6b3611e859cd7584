/*
 * Holds one measurement's numbers. When the class loads, it also builds two shared lookup tables
 * of sugar time-slot names, once.
 */
package com.dallavan.community.pub.model.monitor2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：一次监测的数据（MonBaseDataVo.jsondata）
 */
public class MonDataVo {
    //血糖时段，奇数为餐前，2/4/6为餐后
    private static final String[] SUGAR_TYPES = {"凌晨", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前"};
    //时段 -> 名称
    public static final Map<Integer, String> sugarMap = new HashMap<>();
    //筛选项：0为全部，i为时段i-1
    public static final ArrayList<String> sugarList2 = new ArrayList<>();

    static {
        // The all entry goes first, so sugarList2 index i is slot i-1. For example, index 3 holds
        // SUGAR_TYPES[2], the same name that sugarMap gives for key 2.
        sugarList2.add("全部");
        for (int i = 0; i < SUGAR_TYPES.length; i++) {
            sugarMap.put(i, SUGAR_TYPES[i]);
            sugarList2.add(SUGAR_TYPES[i]);
        }
    }

    //收缩压
    public int sbp;
    //舒张压
    public int dbp;
    //心率
    public int bpm;
    public double sugar;
    public int sugartype;
    public double weight;
    public int step;
}
