/*
 * Holds fixed code-to-name dictionaries, each built from alternating code/name strings. It maps a
 * code to its display name by scanning a list for the first match, and falls back to an empty
 * string when none matches. Callers get the instance from the app context's system-service
 * registry under a fixed key.
 */
package com.dallavan.community.pub.cache;

import com.app.tanklib.AppContext;
import com.app.tanklib.model.ChoiceItem;

import java.util.ArrayList;

/**
 * 功能：字典（家庭关系、国籍、证件类型、医院等级），由AppApplication注册为服务
 */
public class ModelCache {
    private final ArrayList<ChoiceItem> relationList = list("0", "本人", "1", "配偶", "2", "子女", "3", "父母", "4", "兄弟姐妹", "5", "其他");
    private final ArrayList<ChoiceItem> nationalityList = list("1", "中国大陆", "2", "港澳地区", "3", "台湾地区", "9", "外籍");
    private final ArrayList<ChoiceItem> cardTypeList = list("01", "身份证", "03", "护照", "06", "港澳通行证", "07", "台湾通行证");
    //"0"为全部
    private final ArrayList<ChoiceItem> hosLevelList = list("0", "全部", "1", "三级甲等", "2", "三级乙等", "3", "二级甲等",
            "4", "二级乙等", "5", "一级医院", "6", "社区医院");

    /**
     * A null from the registry is returned as null, and an object of any other type throws
     * ClassCastException.
     */
    public static ModelCache getInstance() {
        return (ModelCache) AppContext.getContext().getSystemService("com.dallavan.app.service.modelcache");
    }

    /**
     * Takes the arguments in code/name pairs, so ("1","a","2","b") gives two items. An odd count
     * throws ArrayIndexOutOfBoundsException when it reads the last name.
     */
    private static ArrayList<ChoiceItem> list(String... codeNames) {
        ArrayList<ChoiceItem> list = new ArrayList<>();
        for (int i = 0; i < codeNames.length; i += 2) {
            list.add(new ChoiceItem(codeNames[i], codeNames[i + 1]));
        }
        return list;
    }

    /**
     * 代码在字典中的名称，没有时为""
     */
    public String getDisplayName(String code, ArrayList<ChoiceItem> list) {
        // The stored code is the receiver of equals, so a null code matches nothing and the method
        // returns the empty string.
        for (ChoiceItem item : list) {
            if (item.index.equals(code)) {
                return item.itemName;
            }
        }
        return "";
    }

    public String getRelationName(String relation) {
        return getDisplayName(relation, relationList);
    }

    public String getNationalityStr(String code) {
        return getDisplayName(code, nationalityList);
    }

    public String getMyCardTypeStr(String code) {
        return getDisplayName(code, cardTypeList);
    }

    /**
     * Returns the cached list itself, so any change a caller makes is seen by every later lookup.
     */
    public ArrayList<ChoiceItem> getNationalityList() {
        return nationalityList;
    }

    public ArrayList<ChoiceItem> getHosLevelList() {
        return hosLevelList;
    }
}
