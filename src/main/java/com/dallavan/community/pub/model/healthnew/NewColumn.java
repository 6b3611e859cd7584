/*
 * A news column: a gbcode identifier plus a display title.
 */
package com.dallavan.community.pub.model.healthnew;

/**
 * 功能：资讯栏目
 */
public class NewColumn {
    //栏目代码，-1为默认栏目
    public String gbcode;
    public String title;
}
