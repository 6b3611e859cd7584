/*
 * One growth measurement whose getters narrow height or weight to float. getWfa and getWfh return
 * the same weight value; for example, 12.5 gives 12.5f.
 */
package com.dallavan.community.pub.model.my;

/**
 * 功能：一次生长测量
 */
public class GrowValueModel {
    //月龄
    public int month;
    //身高cm
    public double height;
    //体重kg
    public double weight;

    //体重/年龄曲线上的值
    public float getWfa() {
        return (float) weight;
    }

    //身高/年龄曲线上的值
    public float getHfa() {
        return (float) height;
    }

    //体重/身高曲线上的值
    public float getWfh() {
        return (float) weight;
    }
}
