/*
 * Health home-page data: a hotline string, one News with an id and a des summary, and a list of
 * MonBaseDataVo readings.
 */
package com.dallavan.community.pub.model.healthnew;

import com.dallavan.community.pub.model.monitor2.MonBaseDataVo;

import java.util.ArrayList;

/**
 * 功能：健康首页
 */
public class IndexHealthVo {
    //服务热线
    public String hotline;
    public News news;
    //各项最近一次监测
    public ArrayList<MonBaseDataVo> healthmonitor;

    public static class News {
        public String id;
        //摘要(HTML)
        public String des;
    }
}
