package com.dallavan.community.pub.model.app.sign;

import com.dallavan.community.pub.model.app.onedaylist.HosVo;

/**
 * 功能：签约（取号）医院，字段与存取同费用查询医院(orgid, orgname)
 */
public class SignHosVo extends HosVo {
}
