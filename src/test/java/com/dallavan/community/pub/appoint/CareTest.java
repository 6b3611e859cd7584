/*
 * Drives two patient features through their screens against the test backend: rating a past visit,
 * and finding hospitals and doctors. The first test opens the visit list from the home tile, fills
 * the three-bar rating form and checks that the rated visit leaves the list. The second test
 * narrows the hospital list with the region and level pickers through the pick helper, then
 * searches by name and walks from a hospital's page to a doctor's page. Both tests start signed
 * in, and each step waits for the list it changed before checking it.
 */
package com.dallavan.community.pub.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.*;
import com.dallavan.community.pub.activity.app.doctor.DoctorHomeActivity;
import com.dallavan.community.pub.activity.app.hosptial.HosptialHomeTabActivity;
import com.dallavan.community.pub.activity.app.seek.*;
import com.dallavan.community.pub.activity.common.DicActivity;
import com.dallavan.community.pub.model.DoctorVo;
import com.dallavan.community.pub.model.my.HosVo;
import com.dallavan.community.pub.util.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 就医评价 (evaluating past visits) and 便捷寻医 (finding hospitals and their doctors). */
public class CareTest extends AppointCase {

    /**
     * Joins the title text of every row with single spaces, so the hospital list can be compared
     * as one string.
     */
    static String titles(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count(lv); i++) b.append(text(row(lv, i), R.id.title)).append(' ');
        return b.toString().trim();
    }

    @Test
    public void evaluatesAVisitWithAllThreeRatings() throws Exception {
        PubAppointSatisfiedActivity visits = tile(signIn(MOBILE), "就医评价", PubAppointSatisfiedActivity.class);
        ListView lv = list(visits, R.id.listView);
        waitRows(lv, 1);
        // The expected visit time is the current time minus 864000000 ms (ten days), formatted
        // with DateUtil.format3. The check holds only if the backend dates the visit that far back
        // and the clock does not pass a minute boundary in between.
        assertEquals("李明(主任医师) 成都市第一人民医院   心血管内科 就诊时间：" + DateUtil.getDateTime(DateUtil.format3, System.currentTimeMillis() - 864000000L),
                texts(row(lv, 0), R.id.name, R.id.orgname, R.id.time));
        tapRow(lv, 0);
        PubAppointSatisfiedSubmitActivity form = next(visits, PubAppointSatisfiedSubmitActivity.class);
        String[] bars = {"仁爱", "仁心", "仁术"};
        int[] ids = {R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3};
        // Each round submits while bar i is still unrated, so the toast names exactly that bar,
        // and then rates it 5 - i. The bars end at 5, 4 and 3 stars, which the label check below
        // maps to the three info texts.
        for (int i = 0; i < 3; i++) {
            form.findViewById(R.id.submit).performClick();
            assertEquals(bars[i] + "还未评分！", ShadowToast.getTextOfLatestToast());
            ((RatingBar) form.findViewById(ids[i])).setRating(5 - i);
        }
        assertEquals("很棒的 不错呦 一般般", texts(decor(form), R.id.info1, R.id.info2, R.id.info3));
        ((TextView) form.findViewById(R.id.edit)).setText("医生很耐心");
        form.findViewById(R.id.submit).performClick();
        answerDialog("评价成功！", "确定");
        assertTrue(form.isFinishing());
        // Hands the finished form back to the visit list, which reloads; the only visit is now
        // rated, so the list shows its empty-data text and has no rows.
        answer(visits, form);
        waitFor(() -> find(decor(visits), "暂无数据") != null);
        assertEquals(0, count(lv));
    }

    /**
     * Waits until the picker's list has rows, then taps every row whose adapter item equals name.
     * The assert carries name as its message, so a missing choice reports which one was not found.
     */
    static void pick(Activity from, Class<? extends Activity> cls, String name) throws Exception {
        Activity picker = next(from, cls);
        waitFor(() -> list(picker, R.id.listView) != null && count(list(picker, R.id.listView)) > 0);
        ListView lv = list(picker, R.id.listView);
        for (int i = 0; i < count(lv); i++) {
            // Matches the adapter item itself rather than the row's text, so the item must be the
            // plain string shown.
            if (name.equals(lv.getAdapter().getItem(i))) tapRow(lv, i);
        }
        assertTrue(name, picker.isFinishing());
    }

    @Test
    public void findsHospitalsByRegionLevelAndNameThenTheirDoctors() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        SeekActivity seek = tile(main, "便捷寻医", SeekActivity.class);
        ListView lv = list(seek, R.id.listView);
        waitRows(lv, 4);
        View s = decor(seek);
        assertEquals("成都市", text(s, R.id.text1));
        // a picker left without a choice filters nothing
        seek.findViewById(R.id.layout3).performClick();
        // Closing the level picker with finish() returns no choice, and the list keeps its four
        // rows, as the waitRows below shows.
        next(seek, DicActivity.class).finish();
        seek.findViewById(R.id.layout2).performClick();
        pick(seek, RegionActivity.class, "锦江区");
        waitRows(lv, 2);
        assertEquals("锦江区 成都市第一人民医院 春熙路社区卫生服务中心", text(s, R.id.text2) + " " + titles(lv));
        seek.findViewById(R.id.layout3).performClick();
        pick(seek, DicActivity.class, "社区医院");
        waitRows(lv, 1);
        assertEquals("社区医院 春熙路社区卫生服务中心", text(s, R.id.text3) + " " + titles(lv));
        // a pull to refresh keeps the chosen region and level
        pull(seek);
        assertEquals("锦江区 社区医院 春熙路社区卫生服务中心", text(s, R.id.text2) + " " + text(s, R.id.text3) + " " + titles(lv));
        seek.findViewById(R.id.layout2).performClick();
        // Choosing 全部 for region puts back the 区域 label, while the level filter still keeps the
        // list at one hospital.
        pick(seek, RegionActivity.class, "全部");
        waitFor(() -> "区域".equals(text(s, R.id.text2)));
        assertEquals("春熙路社区卫生服务中心", titles(lv));
        seek.findViewById(R.id.layout2).performClick();
        // A region picker closed without a choice must leave the level filter working, so choosing
        // 全部 for level right after brings back all four rows.
        next(seek, RegionActivity.class).finish();
        seek.findViewById(R.id.layout3).performClick();
        pick(seek, DicActivity.class, "全部");
        waitRows(lv, 4);
        seek.findViewById(R.id.layout3).performClick();
        pick(seek, DicActivity.class, "二级乙等");
        // No hospital has level 二级乙等, so the list shows only its empty-data text.
        waitFor(() -> find(s, "暂无数据") != null);

        search(seek, "北京");
        // A search with no match gives a toast and leaves the results as they were; only the
        // second search's list is used.
        waitForToast("搜索结果为空");
        ListView hits = search(seek, "妇幼");
        waitRows(hits, 1);
        tapRow(hits, 0);
        HosptialHomeTabActivity hos = next(seek, HosptialHomeTabActivity.class);
        View h = decor(hos);
        assertEquals("成都市武侯区浆洗街20号", text(h, R.id.address));
        waitFor(() -> text(h, R.id.introduce).startsWith("武侯区妇幼保健院专注儿童保健"));
        waitFor(() -> hos.findViewById(R.id.listView) != null && ((ExpandableListView) hos.findViewById(R.id.listView)).getExpandableListAdapter() != null);
        ExpandableListView docs = (ExpandableListView) hos.findViewById(R.id.listView);
        assertEquals("儿童保健科", docs.getExpandableListAdapter().getGroup(0));
        // Builds group 0's first child view directly from the adapter, with a null convertView,
        // because the test never lays the expandable list out; clicking that view opens the
        // doctor's page.
        View doc = docs.getExpandableListAdapter().getChildView(0, 0, true, null, docs);
        assertEquals("刘洋", text(doc, R.id.name));
        doc.performClick();
        DoctorHomeActivity home = next(hos, DoctorHomeActivity.class);
        assertEquals("刘洋(副主任医师) 武侯区妇幼保健院   儿童保健科 儿童保健科医师。", texts(decor(home), R.id.name, R.id.orgname, R.id.introduce).trim());

        // a hospital or a doctor without an introduction shows a placeholder
        HosVo bare = new HosVo();
        bare.id = "1003";
        bare.title = "武侯区妇幼保健院";
        // A HosVo carrying only an id and a title, with no introduction, is passed as the vo extra
        // to start the page directly.
        View b = decor(start(new Intent().putExtra("vo", bare), HosptialHomeTabActivity.class));
        waitFor(() -> "暂无".equals(text(b, R.id.introduce)));
        DoctorVo d = new DoctorVo();
        d.name = "刘洋";
        assertEquals("暂无", text(decor(start(new Intent().putExtra("vo", d), DoctorHomeActivity.class)), R.id.introduce));
    }
}
