/*
 * Holds one app setting, the number of apps shown per home-page row, which defaults to 3.
 */
package com.dallavan.community.pub;

/**
 * 功能：应用设置（res/raw/setting）
 */
public class Setting {
    //首页每行应用数
    public int appCount = 3;

    public int appCount() {
        return appCount;
    }
}
