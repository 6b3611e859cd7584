package com.dallavan.community.pub.model.app.assess;

/**
 * 功能：评估选项
 */
public class AssessDic {
    public String itemName;
    //选项值，首位 1肺 2胃 3肝 4结直肠
    public String dicValue;
}
