package com.dallavan.community.pub.model.app.familydoc;

/**
 * 功能：居民签约信息
 */
public class ResidentVo {
    public String rid;
    public String docId;
}
