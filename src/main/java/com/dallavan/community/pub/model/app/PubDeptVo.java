/*
 * Groups DeptModelVo departments under a title; the list starts empty rather than null.
 */
package com.dallavan.community.pub.model.app;

import com.dallavan.community.pub.model.DeptModelVo;

import java.util.ArrayList;

/**
 * 功能：科室分组
 */
public class PubDeptVo {
    public String title;
    public ArrayList<DeptModelVo> list = new ArrayList<>();
}
