/*
 * Tests the see-a-doctor tab for a user with a signed family doctor and for one without. With a
 * doctor, the doctor card, consult and sign entries open their screens with the doctor's ids or
 * object. The five news rows link into the web view, and each tile opens its screen. Once a
 * hospital is in the app's history, the fee-query and sign-in tiles go straight to record screens
 * for it. Without a doctor, the doctor and consult entries show a toast and open nothing, and so
 * does 我的家医 on the My tab.
 */
package com.dallavan.community.pub.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.ProgressBar;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.*;
import com.dallavan.community.pub.activity.app.FeeQuery.*;
import com.dallavan.community.pub.activity.app.appoint.pub.PubAppointActivity;
import com.dallavan.community.pub.activity.app.consult.ConAddActivity;
import com.dallavan.community.pub.activity.app.familydoc.*;
import com.dallavan.community.pub.activity.app.healthfile.HealthFileActivity;
import com.dallavan.community.pub.activity.app.queue.QueueOfHosActivity;
import com.dallavan.community.pub.activity.app.report.ReportActivity;
import com.dallavan.community.pub.activity.app.seek.SeekActivity;
import com.dallavan.community.pub.activity.app.sign.*;
import com.dallavan.community.pub.fragment.index.*;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.dallavan.community.pub.model.app.onedaylist.HosVo;
import com.dallavan.community.pub.model.app.sign.SignHosVo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** See-a-doctor tab: the signed family doctor, health news, the tiles. */
public class SeeDocTest extends IndexCase {

    /**
     * Walks v and every descendant, depth first, looking for a visible ProgressBar. Because of `on
     * |=`, the walk continues past a hit, so the whole subtree is always visited.
     */
    static boolean spinning(View v) {
        boolean on = v instanceof ProgressBar && v.getVisibility() == View.VISIBLE;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) on |= spinning(((ViewGroup) v).getChildAt(i));
        return on;
    }

    @Test
    public void signedDoctorNewsAndTilesOpenTheirScreens() throws Exception {
        final MainTabActivity main = tab(MOBILE, R.id.tab1);
        View page = page(main, SeeDocFragment.class);
        final ViewGroup news = (ViewGroup) page.findViewById(R.id.lay_news);
        // Both the five news rows and the family doctor have to be loaded, because the doctor
        // entries clicked next depend on the doctor.
        waitFor(() -> news.getChildCount() == 5 && app(main).getFamilyDoc() != null);
        page.findViewById(R.id.lay_my_doc).performClick();
        Intent doc = opened(main, FamilyDocDetailActivity.class);
        // docId and rid are joined with a space, so one assertion checks both extras.
        assertEquals("4001 5001", doc.getStringExtra("docId") + " " + doc.getStringExtra("rid"));
        page.findViewById(R.id.lay_con).performClick();
        assertEquals("周敏", ((DoctorVo) opened(main, ConAddActivity.class).getSerializableExtra("doctor")).name);
        page.findViewById(R.id.lay_sign).performClick();
        opened(main, FamilyDocSelectPeopleActivity.class);

        assertEquals("春季养生小贴士", text(news.getChildAt(0), R.id.title));
        news.getChildAt(0).performClick();
        // The detail URL ends with the news item's id, 101.
        assertEquals("http://203.0.113.10:8081/view/newdetail/101", opened(main, WebActivity.class).getStringExtra("url"));

        View tiles = page.findViewById(R.id.appLayout);
        tiles(main, tiles, "便捷寻医", SeekActivity.class, "预约挂号", PubAppointActivity.class, "排队叫号", QueueOfHosActivity.class,
                "报告查询", ReportActivity.class, "在线支付", null, "健康档案", HealthFileActivity.class, "一日清单", null,
                "费用查询", FeeQuerySearchActivity.class, "签到取号", PMSelectHospitalActivity.class);

        // with a hospital used before, fee query and sign-in open straight at it
        HosVo fee = new HosVo();
        fee.orgname = "成都市第一人民医院";
        // Only orgname is set on each history entry, because only orgname is compared below.
        app(main).addHisFeeQueryHos(fee);
        SignHosVo sign = new SignHosVo();
        sign.orgname = "青羊区人民医院";
        app(main).addHisSignHos(sign);
        tap(tiles, "费用查询");
        assertEquals(fee.orgname, ((HosVo) opened(main, FeeQueryRecordActivity.class).getSerializableExtra("vo")).orgname);
        tap(tiles, "签到取号");
        // The sign-in screen's extra is read as a HosVo, and its orgname must match the stored
        // SignHosVo's.
        assertEquals(sign.orgname, ((HosVo) opened(main, SignTakeNumberActivity.class).getSerializableExtra("vo")).orgname);
    }

    @Test
    public void withoutSignedDoctorAsksToSignFirst() throws Exception {
        final MainTabActivity main = tab("13800000002", R.id.tab1);
        final View page = page(main, SeeDocFragment.class);
        // The entries are clicked only after no spinner shows in the action bar, that is, once the
        // page has stopped loading.
        waitFor(() -> !spinning(page.findViewById(R.id.actionbar)));
        page.findViewById(R.id.lay_my_doc).performClick();
        assertEquals("请先签约医生", ShadowToast.getTextOfLatestToast());
        // The first toast is read directly; clearing it means the next waitForToast can only match
        // a new toast.
        ShadowToast.reset();
        page.findViewById(R.id.lay_con).performClick();
        waitForToast("请先签约医生");
        // Neither click may have started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.tab4).performClick();
        tap(page(main, MyFragment.class), "我的家医");
        // On the My tab, the same missing doctor gives a different message.
        assertEquals("您暂未签约医生，请去首页签约", ShadowToast.getTextOfLatestToast());
    }
}
