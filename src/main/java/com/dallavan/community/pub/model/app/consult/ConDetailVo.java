/*
 * Collects a consultation's messages, its evaluation, the doctor as the familydoc DoctorVo, and an
 * int status.
 */
package com.dallavan.community.pub.model.app.consult;

import com.dallavan.community.pub.model.app.familydoc.DoctorVo;

import java.util.List;

/**
 * 功能：咨询详情
 */
public class ConDetailVo {
    public List<ConDetaiListVo> advisory;
    public EvaluateVo evaluate;
    public DoctorVo doctor;
    //状态，同ConVo.status
    public int status;
}
