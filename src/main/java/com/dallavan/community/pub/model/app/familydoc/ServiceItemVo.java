package com.dallavan.community.pub.model.app.familydoc;

import java.io.Serializable;

/**
 * 功能：家庭医生服务项目
 */
public class ServiceItemVo implements Serializable{
    //id
    public long id;
    //标题
    public String title;
    //介绍
    public String info;
    //是否免费
    public int isfree;

}
