/*
 * Walks through report lookup from the main screen: the list of four reports, the lab, imaging and
 * bacteria-culture report screens each row opens, and the search box. The box filters the loaded
 * list locally and sends the key to the server on the search action. Refusals are checked too: one
 * account lacks report access, and another has no id number, which also keeps it out of the health
 * file and the tumour assessment.
 */
package com.dallavan.community.pub.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.app.tanklib.searchbox.SearchBox;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.assess.TumorAssessActivity;
import com.dallavan.community.pub.activity.app.healthfile.HealthFileActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.activity.app.report.LisReptorActivity;
import com.dallavan.community.pub.activity.app.report.LisXiJunReptorActivity;
import com.dallavan.community.pub.activity.app.report.ReportActivity;
import com.dallavan.community.pub.activity.app.report.RisReptorActivity;
import com.dallavan.community.pub.model.app.report.ReportVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 报告查询: the list, its lab / exam / bacteria-culture reports, the local and the server search, refusals. */
public class ReportTest extends ReportsBase {

    /**
     * Waits for the four reports of this account, so each test starts from the full list.
     */
    static ListView open(MainTabActivity main) throws Exception {
        tap(main, "报告查询");
        ReportActivity list = next(main, ReportActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.waterDropListView);
        waitFor(() -> count(lv) == 4);
        return lv;
    }

    @Test
    public void listOpensLabExamAndCultureReports() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        final ListView lv = open(main);
        ReportActivity list = (ReportActivity) lv.getContext();
        assertEquals("胸部CT平扫", text(row(lv, 0), R.id.title));
        assertEquals("成都市第一人民医院", text(row(lv, 0), R.id.org));
        assertEquals("住院", text(row(lv, 3), R.id.source));

        tapRow(lv, 2);
        LisReptorActivity lis = next(list, LisReptorActivity.class);
        final ListView items = ((PullToRefreshListView) lis.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> count(items) == 4);
        assertEquals("成都市第一人民医院", text(items, R.id.text5));
        TextView hb = (TextView) row(items, 2).findViewById(R.id.value);
        // The down arrow marks a value below range, and its text is red.
        assertEquals("128↓", hb.getText().toString());
        assertEquals(Color.RED, hb.getCurrentTextColor());

        tapRow(lv, 0);
        final RisReptorActivity ris = next(list, RisReptorActivity.class);
        waitFor(() -> text(decor(ris), R.id.text6).equals("胸部CT平扫未见明显异常。"));
        assertEquals("建议一年后复查。", text(decor(ris), R.id.text9));
        assertEquals("无", text(decor(ris), R.id.text8));

        // A list with header views counts the headers first in its adapter, so row 3 sits at
        // position 3 plus the header count. Its flag starts at 0.
        ReportVo culture = (ReportVo) lv.getAdapter().getItem(3 + lv.getHeaderViewsCount());
        assertEquals(0, culture.flag);
        tapRow(lv, 3);
        LisXiJunReptorActivity xijun = next(list, LisXiJunReptorActivity.class);
        final ViewGroup germs = (ViewGroup) xijun.findViewById(R.id.xijunprojectLay);
        waitFor(() -> germs.getChildCount() == 1);
        View germ = germs.getChildAt(0);
        assertEquals("肺炎克雷伯菌", text(germ, R.id.text1));
        ViewGroup drugs = (ViewGroup) germ.findViewById(R.id.lay);
        assertEquals(4, drugs.getChildCount());
        // Child 1 of the drug block is 氨苄西林, which is marked resistant and shown in red.
        assertEquals("氨苄西林", text(drugs.getChildAt(1), R.id.text1));
        TextView resistant = (TextView) drugs.getChildAt(1).findViewById(R.id.text2);
        assertEquals("耐药", resistant.getText().toString());
        assertEquals(xijun.getResources().getColor(R.color.red), resistant.getCurrentTextColor());
        // a drug without a result yet is listed in black
        TextView pending = (TextView) drugs.getChildAt(3).findViewById(R.id.text2);
        assertEquals("", pending.getText().toString());
        assertEquals(xijun.getResources().getColor(R.color.black), pending.getCurrentTextColor());
        assertEquals("肺炎克雷伯菌生长", text(((ViewGroup) xijun.findViewById(R.id.xijundetailLay)).getChildAt(0), R.id.text3));
        // Opening the culture report sets flag to 1 on the same item object the list holds.
        waitFor(() -> culture.flag == 1);
    }

    @Test
    public void searchFiltersTheListThenAsksTheServer() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        ListView lv = open(main);
        ReportActivity list = (ReportActivity) lv.getContext();
        action(list);
        SearchBox box = (SearchBox) list.findViewById(R.id.searchbox);
        assertTrue(box.searchOpen());
        // the open panel covers the whole list it filters
        waitFor(() -> box.getHeight() == ((View) box.getParent()).getHeight());
        EditText edit = (EditText) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        final ListView found = (ListView) box.getChildAt(1);
        assertEquals(4, count(found));
        // Typing filters the four loaded reports at once, with no wait, so 功能 leaves only 肝功能.
        edit.setText("功能");
        assertEquals(1, count(found));
        assertEquals("肝功能", text(row(found, 0), R.id.title));

        edit.setText("血");
        assertEquals(1, count(found));
        // The search action sends 血 to the server, and the busy view inside the box hides once the
        // reply is in.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View busy = ((ViewGroup) box.getChildAt(0)).getChildAt(1);
        waitFor(() -> busy.getVisibility() == View.GONE);
        // Clearing the text still leaves one row, the server's 血常规, so the reply replaced the list
        // that the local filter works on.
        edit.setText("");
        assertEquals(1, count(found));
        assertEquals("血常规", text(row(found, 0), R.id.title));
        // Tapping a result closes the panel and opens the lab report.
        tapRow(found, 0);
        assertFalse(box.searchOpen());
        next(list, LisReptorActivity.class);

        action(list);
        edit.setText("胃镜");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A server search with no match is reported in a toast.
        waitForToast("搜索数据为空");
    }

    @Test
    public void refusalsAndMissingIdCard() throws Exception {
        // This account has no report access. A dialog explains this, and its 确定 finishes the
        // report screen.
        MainTabActivity denied = signIn("13800000003");
        tap(denied, "报告查询");
        final ReportActivity list = next(denied, ReportActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(panel, "该账号未开通报告查询，请到医院登记") != null);
        tap(panel, "确定");
        assertTrue(list.isFinishing());

        // Reports, the health file and the tumour assessment all need the id card first.
        MainTabActivity main = signIn("13800000002");
        tap(main, "报告查询");
        // Each of the three screens finishes itself on start, and the profile screen opens next so
        // the id number can be filled in.
        assertTrue(next(main, ReportActivity.class).isFinishing());
        waitForToast("证件号码还未填写，请先完善才能查看报告信息！");
        next(main, MyInfoActivity.class);
        tap(page(main, 1), "健康档案");
        assertTrue(next(main, HealthFileActivity.class).isFinishing());
        next(main, MyInfoActivity.class);
        tap(page(main, 2), "肿瘤自评");
        assertTrue(next(main, TumorAssessActivity.class).isFinishing());
        next(main, MyInfoActivity.class);
    }
}
