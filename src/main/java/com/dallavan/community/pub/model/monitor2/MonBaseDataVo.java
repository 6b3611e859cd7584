/*
 * Stores one monitoring record whose measurement sits as JSON text in jsondata, tagged by
 * monitortype with one of the four TYPE_ constants. jsondata() parses that text with fastjson into
 * a MonDataVo on every call. spanList and isException each parse once and switch on the type they
 * are given, while mark feeds the stored monitortype to isException and turns the result into an
 * arrow.
 */
package com.dallavan.community.pub.model.monitor2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.AbsBaseVoSerializ;
import com.app.tanklib.util.DensityUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MonBaseDataVo extends AbsBaseVoSerializ {
    public static final int TYPE_BLOOD_PRESSURE = 1;
    public static final int TYPE_SUGAR = 2;
    public static final int TYPE_WEIGHT = 3;
    public static final int TYPE_STEP = 4;
    public int id;
    public int uid;
    public long adddate;
    public long createdate;
    public int monitortype;//监测类型#   1血压，2血糖，3体重，4计步
    public String jsondata;


    /**
     * A null parse result is replaced by a new MonDataVo, so spanList and isException can read
     * fields without null checks.
     */
    public MonDataVo jsondata() {
        MonDataVo vo = JSON.parseObject(jsondata, MonDataVo.class);
        return vo == null ? new MonDataVo() : vo;
    }

    /**
     * Inside this class the simple name Exception means this enum, not java.lang.Exception: UP is
     * above target, DOWN below and NOR otherwise.
     */
    public static enum Exception {
        UP, DOWN, NOR
    }

    @Override
    public void buideJson(JSONObject job) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }


    /**
     * 按监测类型生成数值与单位的两段富文本，类型未知时返回null
     */
    public ArrayList<SpannableStringBuilder> spanList(Context context, int monitortype) {
        MonDataVo data = jsondata();
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        String value1;
        String value2;
        String unit1;
        String unit2;
        SpannableStringBuilder span1 = new SpannableStringBuilder();
        SpannableStringBuilder span2 = new SpannableStringBuilder();
        // Both spans are added up front, so for a known type the list always has two entries.
        // Weight and step leave the first span empty, which keeps their reading at index 1.
        ArrayList<SpannableStringBuilder> spanList = new ArrayList<>();
        spanList.add(span1);
        spanList.add(span2);
        ForegroundColorSpan c1 = new ForegroundColorSpan(Color.GRAY);
        ForegroundColorSpan c2 = new ForegroundColorSpan(Color.LTGRAY);
        // Values get the 16 size and gray, units the 14 size and light gray.
        AbsoluteSizeSpan a1 = new AbsoluteSizeSpan(DensityUtil.dip2px(context, 16));
        AbsoluteSizeSpan a2 = new AbsoluteSizeSpan(DensityUtil.dip2px(context, 14));

        switch (monitortype) {
            case MonBaseDataVo.TYPE_BLOOD_PRESSURE:
                value1 = sb1.append(data.sbp).append("/").append(data.dbp).toString();
                unit1 = " mmHg";
                generateSpan(span1, c1, c2, a1, a2, value1, unit1);
                value2 = sb2.append(data.bpm).toString();
                unit2 = " bpm";
                generateSpan(span2, c1, c2, a1, a2, value2, unit2);
                break;
            case MonBaseDataVo.TYPE_SUGAR:
                // The first span shows the label sugarMap gives for sugartype, with no unit.
                value1 = sb1.append(MonDataVo.sugarMap.get(data.sugartype)).toString();
                unit1 = "";
                generateSpan(span1, c1, c2, a1, a2, value1, unit1);
                value2 = sb2.append(data.sugar).toString();
                unit2 = " mmol/L";
                generateSpan(span2, c1, c2, a1, a2, value2, unit2);
                break;
            case MonBaseDataVo.TYPE_WEIGHT:
                value1 = "";
                unit1 = "";
                generateSpan(span1, c1, c2, a1, a2, value1, unit1);
                value2 = sb2.append(data.weight).toString();
                unit2 = " kg";
                generateSpan(span2, c1, c2, a1, a2, value2, unit2);
                break;
            case MonBaseDataVo.TYPE_STEP:
                value1 = "";
                unit1 = "";
                generateSpan(span1, c1, c2, a1, a2, value1, unit1);
                value2 = sb2.append(data.step).toString();
                unit2 = " 步";
                generateSpan(span2, c1, c2, a1, a2, value2, unit2);
                break;
            default:
                // An unknown type yields null instead of a list, so callers must check before
                // indexing.
                spanList = null;
                break;
        }
        return spanList;
    }

    /**
     * Expects an empty builder, since the ranges start at 0. For example, value "72" with unit "
     * bpm" styles 0–2 with c1 and a1 and 2–6 with c2 and a2. The unit spans are inclusive at both
     * ends, so text later inserted between value and unit takes the unit style.
     */
    private void generateSpan(SpannableStringBuilder span, ForegroundColorSpan c1, ForegroundColorSpan c2, AbsoluteSizeSpan a1, AbsoluteSizeSpan a2, String value, String unit) {
        span.append(value);
        span.setSpan(c1, 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(a1, 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.append(unit);
        span.setSpan(c2, value.length(), value.length()+unit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(a2, value.length(), value.length()+unit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }


    /**
     * 按目标值判断该记录是否偏高或偏低
     */
    public Exception isException(int monitortype, MonTarget target) {
        // Starts at NOR and changes only when a limit is crossed. Because the comparisons are
        // strict, a reading equal to its limit stays NOR.
        Exception exception = Exception.NOR;
        MonDataVo data = jsondata();
        switch (monitortype) {
            case MonBaseDataVo.TYPE_BLOOD_PRESSURE:
                // Either pressure above its upper limit returns UP, else either below its lower limit DOWN.
                if (data.sbp > target.sbp || data.dbp > target.dbp) {
                    exception = Exception.UP;
                } else if (data.sbp < target.minsdp || data.dbp < target.mindbp) {
                    exception = Exception.DOWN;
                }
                break;
            case MonBaseDataVo.TYPE_SUGAR:
                double max;
                // Type 0 and positive odd types (1, 3, 5, 7) are checked against midsugar; even
                // types such as 2 or 4 are checked against maxsugar. For example, sugartype 3 with
                // midsugar 7.0 and sugar 7.5 gives UP.
                if (data.sugartype == 0 || data.sugartype == 7 || data.sugartype % 2 == 1) {
                    max = target.midsugar;
                } else {
                    max = target.maxsugar;
                }
                if (data.sugar > max) {
                    exception = Exception.UP;
                } else if (data.sugar < target.minsugar) {
                    exception = Exception.DOWN;
                }
                break;
            case MonBaseDataVo.TYPE_WEIGHT:
                // Weight has only an upper limit, so it never yields DOWN.
                if (data.weight > target.weight) {
                    exception = Exception.UP;
                }
                break;
            case MonBaseDataVo.TYPE_STEP:
                // Steps have only a lower limit: 4000 steps against a target of 5000 gives DOWN,
                // while exactly 5000 gives NOR.
                if (data.step < target.step) {
                    exception = Exception.DOWN;
                }
                break;
            default:
                break;
        }
        return exception;
    }

    /**
     * The mark shown after the reading: " ↑" above the target, " ↓" below it, "" otherwise.
     */
    public String mark(MonTarget target) {
        // A null target yields NOR without parsing jsondata. Otherwise the stored monitortype
        // field is passed, whereas spanList takes the type as an argument.
        Exception e = target == null ? Exception.NOR : isException(monitortype, target);
        return e == Exception.UP ? " ↑" : e == Exception.DOWN ? " ↓" : "";
    }


}
