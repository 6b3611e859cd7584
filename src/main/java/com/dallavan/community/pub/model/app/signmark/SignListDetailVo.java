/*
 * Check-in details: department and registration names, queue and clinic numbers, and patient name,
 * age and sex as strings. It also holds a list of named places with addresses.
 */
package com.dallavan.community.pub.model.app.signmark;

import java.util.List;

/**
 * 功能：签到详情
 */
public class SignListDetailVo {
    public String deptName;
    public String regDeptName;
    public String queueNo;
    public String clinicNo;
    public String name;
    public String age;
    //1男 2女
    public String sex;
    //就诊地点
    public List<Point> points;

    public static class Point {
        public String name;
        public String address;
    }
}
