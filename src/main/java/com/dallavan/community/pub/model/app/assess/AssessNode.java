/*
 * Holds the single cname string of an assessment question.
 */
package com.dallavan.community.pub.model.app.assess;

/**
 * 功能：评估题目
 */
public class AssessNode {
    public String cname;
}
