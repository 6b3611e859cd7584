/*
 * Pairs a department title with its doctors; the list starts empty rather than null.
 */
package com.dallavan.community.pub.model;

import java.util.ArrayList;

/**
 * 功能：科室及其医生
 */
public class DeptDoctorVo {
    //科室名称
    public String title;
    public ArrayList<DoctorVo> list = new ArrayList<>();
}
