/*
 * Payment summary: total and self-pay amounts as strings, plus label/value items for each line.
 */
package com.dallavan.community.pub.model.app.signmark;

import java.util.List;

/**
 * 功能：缴费信息
 */
public class SignPayDataVo {
    public String totalFee;
    public String selfPay;
    public List<Item> items;

    public static class Item {
        public String displayName;
        public String value;
    }
}
