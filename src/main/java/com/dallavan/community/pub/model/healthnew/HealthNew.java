/*
 * One health news entry: id, title, time, image address and read count.
 */
package com.dallavan.community.pub.model.healthnew;

/**
 * 功能：健康资讯
 */
public class HealthNew {
    public String id;
    public String title;
    //发布时间(毫秒)
    public long createdon;
    public String imgurl;
    //阅读数
    public int count;
}
