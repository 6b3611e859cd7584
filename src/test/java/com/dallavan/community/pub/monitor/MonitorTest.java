/*
 * Tests the four health monitors opened from tab2: pressure, sugar, weight and steps. The open
 * helper waits until tv_value has text, and points clicks a range button and returns the chart's
 * x-label count. The pressure test first opens sugar and steps against an unreachable server. It
 * then edits the pressure targets with rejected and accepted input and checks the targets on all
 * three open screens and after reopening. The other tests cover sugar-type filtering, weight and
 * step marks, and a user without readings.
 */
package com.dallavan.community.pub.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.monitor2.BaseInfoSettingActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonTZActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonXTActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonXYActivity;
import com.dallavan.community.pub.activity.app.monitor2.MonYDActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Health tab → the four monitors: last reading and its mark, chart ranges, sugar filter, targets. */
public class MonitorTest extends Screens {

    static <T extends Activity> T open(MainTabActivity main, int tile, Class<T> cls) throws Exception {
        main.findViewById(tile).performClick();
        final T mon = next(main, cls);
        // A filled tv_value means the last reading has arrived; the no-readings test cannot use
        // this helper because its tv_value stays empty.
        waitFor(() -> text(mon, R.id.tv_value).length() > 0);
        return mon;
    }

    static LineData chart(Activity a) {
        return ((LineChart) a.findViewById(R.id.chart)).getData();
    }

    static int points(Activity a, int button) {
        a.findViewById(button).performClick();
        return chart(a).xVals.size();
    }

    @Test
    public void bloodPressureTargetsTakeEffectAtOnce() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab2);
        // sugar and steps stay open behind with their loads failed; the saved targets still reach them
        String url = HttpApi.url;
        // HttpApi.url is static. Pointing it at port 1 on localhost makes the sugar and steps
        // loads fail, and the finally block restores it even if opening throws, so later screens
        // reach the server.
        HttpApi.url = "http://127.0.0.1:1/api/";
        MonXTActivity xt;
        MonYDActivity yd;
        try {
            main.findViewById(R.id.lay_xt).performClick();
            xt = next(main, MonXTActivity.class);
            main.findViewById(R.id.lay_xl).performClick();
            yd = next(main, MonYDActivity.class);
        } finally {
            HttpApi.url = url;
        }
        final MonXYActivity xy = open(main, R.id.lay_xy, MonXYActivity.class);
        // The 145/95 reading is above the 135/85 targets, hence ↑.
        assertEquals("145/95 ↑", text(xy, R.id.tv_value));
        assertEquals("收缩压  135 mmHg", text(xy, R.id.tv_ssy));
        assertEquals("舒张压  85 mmHg", text(xy, R.id.tv_szy));
        LineData day = chart(xy);
        // The day range has two points labelled HH:mm. The three data sets hold systolic,
        // diastolic and a third series that reads 80 at the second point.
        assertEquals(2, day.xVals.size());
        assertTrue(day.xVals.get(0).matches("\\d\\d:\\d\\d"));
        assertEquals("收缩压", day.dataSets.get(0).label);
        assertEquals(145f, day.dataSets.get(0).entries.get(1).val, 0);
        assertEquals(95f, day.dataSets.get(1).entries.get(1).val, 0);
        assertEquals(80f, day.dataSets.get(2).entries.get(1).val, 0);
        // btn4 gives six points labelled MM-dd, btn2 gives four and btn3 gives five.
        assertEquals(6, points(xy, R.id.btn4));
        assertTrue(chart(xy).xVals.get(0).matches("\\d\\d-\\d\\d"));
        assertEquals(4, points(xy, R.id.btn2));
        assertEquals(5, points(xy, R.id.btn3));

        xy.findViewById(R.id.iv_goal).performClick();
        BaseInfoSettingActivity set = next(xy, BaseInfoSettingActivity.class);
        assertEquals("135", text(set, R.id.et_ssy));
        // The targets screen also carries the fasting-sugar upper limit, 6.1.
        assertEquals("6.1", text(set, R.id.et_kfxt));
        type(set, R.id.et_ssy, "");
        click(set, "保存");
        // Empty input and a decimal are refused at once with 输入有误, so the toast is read without
        // waiting.
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_ssy, "150.5");
        click(set, "保存");
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_ssy, "160");
        type(set, R.id.et_ssyd, "170");
        click(set, "保存");
        // A lower bound of 170 above an upper bound of 160 is refused, and the pressure screen
        // keeps 135.
        waitForToast("下限不能高于上限");
        assertEquals("收缩压  135 mmHg", text(xy, R.id.tv_ssy));

        type(set, R.id.et_ssyd, "150");
        type(set, R.id.et_szy, "100");
        click(set, "保存");
        waitForToast("保存成功");
        assertEquals("收缩压  160 mmHg", text(xy, R.id.tv_ssy));
        assertEquals("舒张压  100 mmHg", text(xy, R.id.tv_szy));
        // Against the new 160/100 targets, the same 145/95 reading now gets ↓.
        assertEquals("145/95 ↓", text(xy, R.id.tv_value));
        // The sugar and steps screens, whose loads failed, still show their targets after the
        // save.
        assertEquals("餐前 3.9-6.1 mmol/L", text(xt, R.id.tv_xt_cq));
        assertEquals("我的目标 8000 步", text(yd, R.id.tv_goal));

        // A fresh pressure screen must load the saved 160.
        MonXYActivity again = open(main, R.id.lay_xy, MonXYActivity.class);
        assertEquals("收缩压  160 mmHg", text(again, R.id.tv_ssy));
    }

    @Test
    public void sugarTypeFiltersTheShownRange() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab2);
        MonXTActivity xt = open(main, R.id.lay_xt, MonXTActivity.class);
        assertEquals("5.6", text(xt, R.id.tv_value));
        assertEquals("餐前 3.9-6.1 mmol/L", text(xt, R.id.tv_xt_cq));
        assertEquals("餐后 3.9-7.8 mmol/L", text(xt, R.id.tv_xt_ch));
        // The default range holds one sugar point, and btn2 widens it to five.
        assertEquals(1, chart(xt).xVals.size());
        assertEquals(5, points(xt, R.id.btn2));
        xt.findViewById(R.id.tv_sugar_type).performClick();
        pick(2);
        assertEquals("空腹", text(xt, R.id.tv_sugar_type));
        // Type 2, 空腹, keeps two points, the second at 5.8. Type 6 matches none and leaves no chart
        // data, and type 0 shows all five again.
        assertEquals(2, chart(xt).xVals.size());
        assertEquals(5.8f, chart(xt).dataSets.get(0).entries.get(1).val, 0.001);
        xt.findViewById(R.id.tv_sugar_type).performClick();
        pick(6);
        assertNull(chart(xt));
        xt.findViewById(R.id.tv_sugar_type).performClick();
        pick(0);
        assertEquals(5, chart(xt).xVals.size());
    }

    @Test
    public void weightAndStepsShowTheirYearAndMarks() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab2);
        MonTZActivity tz = open(main, R.id.lay_tz, MonTZActivity.class);
        // Weight 69.0 is over the 68.0 target, hence ↑. Three yearly points start at 72.5.
        assertEquals("69.0 ↑", text(tz, R.id.tv_value));
        assertEquals("我的目标 68.0 kg", text(tz, R.id.tv_goal));
        assertEquals(1, chart(tz).xVals.size());
        assertEquals(3, points(tz, R.id.btn3));
        assertEquals(72.5f, chart(tz).dataSets.get(0).entries.get(0).val, 0.001);
        assertEquals(2, points(tz, R.id.btn2));
        MonYDActivity yd = open(main, R.id.lay_xl, MonYDActivity.class);
        // Steps 7830 fall short of the 8000 target, hence ↓.
        assertEquals("7830 ↓", text(yd, R.id.tv_value));
        assertEquals("我的目标 8000 步", text(yd, R.id.tv_goal));
        assertEquals(3, chart(yd).xVals.size());
    }

    @Test
    public void userWithoutReadingsGetsDefaultTargetAndEmptyChart() throws Exception {
        MainTabActivity main = tab("13800000002", R.id.tab2);
        main.findViewById(R.id.lay_xy).performClick();
        final MonXYActivity xy = next(main, MonXYActivity.class);
        // The test waits on tv_ssy because tv_value stays empty. The target defaults to 140, and
        // no range yields chart data.
        waitFor(() -> text(xy, R.id.tv_ssy).length() > 0);
        assertEquals("收缩压  140 mmHg", text(xy, R.id.tv_ssy));
        assertEquals("", text(xy, R.id.tv_value));
        assertNull(chart(xy));
        xy.findViewById(R.id.btn4).performClick();
        assertNull(chart(xy));
    }
}
