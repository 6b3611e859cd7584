/*
 * A department's queue: title, update-time string and its QueueVo numbers.
 */
package com.dallavan.community.pub.model.app.queue;

import java.util.List;

/**
 * 功能：科室排队详情
 */
public class QueueDetailVo {
    public String title;
    //更新时间 yyyy-MM-dd HH:mm:ss
    public String updateTime;
    public List<QueueVo> numbers;
}
