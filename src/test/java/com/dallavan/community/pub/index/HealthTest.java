/*
 * Tests the health tab: the latest readings, the news line, the service hotline with and without
 * call permission, the tiles that open the monitor and news screens, and the calculators in the
 * tools area. calculate turns each calculator run into one string, either the toast or the
 * result's first line. That lets a refused input and a result be compared the same way.
 */
package com.dallavan.community.pub.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.*;
import com.dallavan.community.pub.activity.app.healthtools.CalculateActivity;
import com.dallavan.community.pub.activity.app.monitor2.*;
import com.dallavan.community.pub.activity.app.news.NewsActivity;
import com.dallavan.community.pub.fragment.index.HealthFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Health tab: monitor summaries, news and hotline of auth/pop/health/index, the tools, the tiles. */
public class HealthTest extends IndexCase {

    @Test
    public void summariesNewsHotlineAndTiles() throws Exception {
        final MainTabActivity main = tab(MOBILE, R.id.tab2);
        final View page = page(main, HealthFragment.class);
        // The readings are shown once the blood-pressure line turns visible.
        waitFor(() -> page.findViewById(R.id.tv_xy_info).getVisibility() == View.VISIBLE);
        // The four readings are joined with spaces: blood pressure, blood sugar, weight, then
        // steps.
        assertEquals("145/95mmHg 5.6mmol/L 69.0kg 7830步", text(page, R.id.tv_xy_info) + " " + text(page, R.id.tv_xt_info)
                + " " + text(page, R.id.tv_tz_info) + " " + text(page, R.id.tv_xl_info));
        assertEquals(View.GONE, page.findViewById(R.id.iv_xy_note).getVisibility());
        assertEquals("早睡早起，适当运动，饮食清淡，多吃时令蔬菜。", text(page, R.id.tv_jkzx).trim());
        page.findViewById(R.id.tv_jkzx).performClick();
        // Tapping the news line opens a web screen at that news item's address.
        assertEquals("http://203.0.113.10:8081/view/newdetail/101", opened(main, WebActivity.class).getStringExtra("url"));

        page.findViewById(R.id.btn_service).performClick();
        Dialog call = dialog(main);
        assertEquals("028-96120", text(call.getWindow().getDecorView(), R.id.phone));
        call.findViewById(R.id.ok).performClick();
        // Without CALL_PHONE permission, OK reports a dial failure and closes the dialog.
        assertEquals("拨号失败", ShadowToast.getTextOfLatestToast());
        assertFalse(call.isShowing());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.btn_service).performClick();
        dialog(main).findViewById(R.id.ok).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // Once the permission is granted, OK starts an ACTION_CALL to the hotline's tel URI.
        assertEquals(Intent.ACTION_CALL + " tel:028-96120", dial.getAction() + " " + dial.getData());

        int[] tiles = {R.id.lay_jkzx, R.id.lay_xl, R.id.lay_xy, R.id.lay_xt, R.id.lay_tz};
        Class<?>[] screens = {NewsActivity.class, MonYDActivity.class, MonXYActivity.class, MonXTActivity.class, MonTZActivity.class};
        // Tiles and screens are paired by index, and each tap must open its screen.
        for (int i = 0; i < tiles.length; i++) {
            page.findViewById(tiles[i]).performClick();
            opened(main, screens[i]);
        }
    }

    /** Opens the tool, types the two numbers and answers the toast, or else the first line of the result. */
    static String calculate(MainTabActivity main, View page, String tool, String first, String second) throws Exception {
        tap(page.findViewById(R.id.appLayout_gkgj), tool);
        CalculateActivity calc = next(main, CalculateActivity.class);
        ((TextView) calc.findViewById(R.id.input1)).setText(first);
        ((TextView) calc.findViewById(R.id.input2)).setText(second);
        // Toasts are cleared first, so any latest toast comes from this click.
        ShadowToast.reset();
        calc.findViewById(R.id.calculate).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The result may run over several lines, and only the first line is compared.
        return toast != null ? toast : text(calc.getWindow().getDecorView(), R.id.result).split("\n")[0];
    }

    @Test
    public void toolsComputeFromTypedNumbersAndRefuseEmptyInput() throws Exception {
        final MainTabActivity main = tab("13800000002", R.id.tab2);
        final View page = page(main, HealthFragment.class);
        waitFor(() -> text(page, R.id.tv_jkzx).length() > 0);
        // This user has no readings, so the note shows in place of the values.
        assertEquals("no readings yet", View.VISIBLE, page.findViewById(R.id.iv_xy_note).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_xy_info).getVisibility());

        assertEquals("请输入体重(公斤)", calculate(main, page, "胰岛素计算", "", ""));
        // From 60 kg the tool gives 24.0 to 36.0 units, which is 0.4 to 0.6 per kilogram, with the
        // second field left empty.
        assertEquals("建议每日胰岛素总量：24.0 ~ 36.0 单位", calculate(main, page, "胰岛素计算", "60", ""));
        // A date typed with slashes is refused in favour of the dashed format.
        assertEquals("日期格式应为 yyyy-MM-dd", calculate(main, page, "预产期自测", "2024/01/01", ""));
        assertEquals("预产期：2024-10-07", calculate(main, page, "预产期自测", "2024-01-01", ""));
        // A height with no weight is refused.
        assertEquals("请输入体重(公斤)", calculate(main, page, "体质指数", "170", ""));
        // Height 170 cm and weight 65 kg give 65 / 1.7² ≈ 22.49, shown as 22.5.
        assertEquals("体质指数(BMI)：22.5", calculate(main, page, "体质指数", "170", "65"));
        assertEquals("请输入正确的数值", calculate(main, page, "腰臀比自测", "abc", "100"));
        // Waist 95 over hip 100 gives 0.95, while non-numeric input is refused.
        assertEquals("腰臀比：0.95", calculate(main, page, "腰臀比自测", "95", "100"));
    }
}
