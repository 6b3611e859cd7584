/*
 * Covers the record list opened from the home page. A visit opens a detail screen with its
 * medicines and reports, and each report opens the lab or imaging screen. An exam opens its
 * summary. A new user reaches the add screen from the home prompt, and the saved record replaces
 * the prompt and shows in the list.
 */
package com.dallavan.community.pub.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.diagnosis.DiagnosisDetailActivity;
import com.dallavan.community.pub.activity.app.physical.PhysicalDetailActivity;
import com.dallavan.community.pub.activity.app.report.LisReptorActivity;
import com.dallavan.community.pub.activity.app.report.RisReptorActivity;
import com.dallavan.community.pub.activity.my.record.MyRecordActivity;
import com.dallavan.community.pub.activity.my.record.MyRecordAddActivity;

import org.junit.Test;

/** 健康档案 on the home tab: visits with medicines and reports, the exam summary, adding a record. */
public class RecordTest extends ReportsBase {

    /**
     * Waits for the expected row count, so callers get the list only after the server's records
     * are in.
     */
    static ListView open(MainTabActivity main, final int rows) throws Exception {
        tap(page(main, 0), "健康档案");
        MyRecordActivity records = next(main, MyRecordActivity.class);
        final ListView lv = records.listView;
        waitFor(() -> count(lv) == rows);
        return lv;
    }

    @Test
    public void visitsAndExamsOpenTheirDetails() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        ListView lv = open(main, 3);
        // The list's context is the records screen, which then serves as the screen that starts
        // the detail screens.
        MyRecordActivity records = (MyRecordActivity) lv.getContext();
        assertEquals("心血管内科  原发性高血压", text(row(lv, 0), R.id.diagnosis));
        assertEquals("体检", text(row(lv, 2), R.id.type));

        tapRow(lv, 0);
        final DiagnosisDetailActivity visit = next(records, DiagnosisDetailActivity.class);
        final ViewGroup reports = (ViewGroup) visit.findViewById(R.id.reportLayout);
        // The wait ends when the visit's three report rows appear, and the medicine rows are read
        // right after.
        waitFor(() -> reports.getChildCount() == 3);
        View medicine = ((ViewGroup) visit.findViewById(R.id.medicineLayout)).getChildAt(0);
        assertEquals("苯磺酸氨氯地平片", text(medicine, R.id.name));
        assertEquals("共30天", text(medicine, R.id.days));
        // The report rows open the lab screen for 肝功能 and the imaging screen for 胸部CT平扫. The visit
        // screen stays, so its rows can be tapped again.
        tap(reports, "肝功能");
        LisReptorActivity lis = next(visit, LisReptorActivity.class);
        final ListView items = ((PullToRefreshListView) lis.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> count(items) == 3);
        // The arrow after the value marks a result above range.
        assertEquals("52↑", text(row(items, 0), R.id.value));
        tap(reports, "胸部CT平扫");
        final RisReptorActivity ris = next(visit, RisReptorActivity.class);
        waitFor(() -> text(decor(ris), R.id.text7).startsWith("双肺纹理清晰"));

        // Row 2 is an exam, so it opens the exam summary instead of the visit detail.
        tapRow(lv, 2);
        final PhysicalDetailActivity exam = next(records, PhysicalDetailActivity.class);
        waitFor(() -> text(decor(exam), R.id.advice).startsWith("低盐低脂饮食"));
        assertTrue(text(decor(exam), R.id.sumup).contains("血压偏高"));
    }

    @Test
    public void addingARecordListsItAndClearsTheHomePrompt() throws Exception {
        // This account has no records, so the home page shows the add-record prompt, and tapping
        // it leads straight to the add screen.
        MainTabActivity main = signIn("13800000002");
        String prompt = "添加您的就诊记录，建立个人健康档案";
        tap(page(main, 0), prompt);
        MyRecordAddActivity add = next(main, MyRecordAddActivity.class);
        // Saving checks the hospital before the diagnosis. Each refusal shows a toast and keeps
        // the screen open.
        tap(add, "保存");
        waitForToast("请填写就诊医院");
        ((TextView) add.findViewById(R.id.hosname)).setText("青羊区人民医院");
        ((TextView) add.findViewById(R.id.date)).setText("2024-03-05");
        tap(add, "保存");
        waitForToast("请填写诊断结果");
        ((TextView) add.findViewById(R.id.diagnosis)).setText("上呼吸道感染");
        tap(add, "保存");
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // After a successful add, the home page drops the prompt, and the list holds the new
        // record alone.
        assertEquals(null, find(page(main, 0), prompt));

        ListView lv = open(main, 1);
        assertEquals("青羊区人民医院", text(row(lv, 0), R.id.hosname));
        assertEquals("2024-03-05", text(row(lv, 0), R.id.date));
    }
}
