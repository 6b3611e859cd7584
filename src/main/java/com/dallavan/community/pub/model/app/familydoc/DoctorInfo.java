/*
 * Gathers a family doctor's DoctorVo, sign and expiry times, two image strings and service items.
 * The times are boxed Long values and may be null.
 */
package com.dallavan.community.pub.model.app.familydoc;

import java.util.List;

/**
 * 功能：家庭医生详情
 */
public class DoctorInfo {
    public DoctorVo doctorVo;
    //到期时间(毫秒)
    public Long expiredate;
    //签约时间(毫秒)
    public Long signdate;
    public String image1;
    public String image2;
    public List<ServiceItemVo> serviceItems;
}
