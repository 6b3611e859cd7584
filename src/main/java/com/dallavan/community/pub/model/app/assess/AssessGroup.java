/*
 * Pairs one assessment question node with its list of answer options.
 */
package com.dallavan.community.pub.model.app.assess;

import java.util.List;

/**
 * 功能：评估题目及选项
 */
public class AssessGroup {
    public AssessNode visitNode;
    public List<AssessDic> dictionary;
}
