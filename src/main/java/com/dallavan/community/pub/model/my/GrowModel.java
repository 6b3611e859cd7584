/*
 * A child's growth measurements plus a Guide that holds paired development and guidance texts for
 * weight, height and BMI.
 */
package com.dallavan.community.pub.model.my;

import java.util.ArrayList;

/**
 * 功能：儿童生长记录及指导
 */
public class GrowModel {
    public ArrayList<GrowValueModel> list;
    public Guide guide;

    public static class Guide {
        public String weightDevelopment;
        public String weightGuide;
        public String heightDevelopment;
        public String heightGuide;
        public String bmiDevelopment;
        public String bmiGuide;
    }
}
