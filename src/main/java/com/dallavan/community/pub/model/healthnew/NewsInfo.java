/*
 * Holds news items, the available columns, and the subscribed column codes as one delimited
 * string.
 */
package com.dallavan.community.pub.model.healthnew;

import java.util.ArrayList;

/**
 * 功能：资讯列表及栏目
 */
public class NewsInfo {
    public ArrayList<HealthNew> news;
    public ArrayList<NewColumn> columns;
    //已订阅栏目 ",code1,code2,"
    public String ownersub;
}
