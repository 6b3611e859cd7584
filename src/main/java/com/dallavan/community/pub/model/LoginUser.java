package com.dallavan.community.pub.model;

/**
 * 功能：登录用户（fastjson存取）
 */
public class LoginUser {
    public String id;
    public String sn;
    public String realname;
    public String idcard;
    //头像地址
    public String header;
    //证件类型 01身份证 03护照 06港澳通行证 07台湾通行证
    public String cardtype;
    //国籍 1中国大陆 2港澳 3台湾 9外籍
    public String nationality;
    public String mobile;
    public String addressstr;
    //1男 2女
    public int sexcode;
    //出生日期(毫秒)，-1为未设置
    public long birthdate = -1;
}
