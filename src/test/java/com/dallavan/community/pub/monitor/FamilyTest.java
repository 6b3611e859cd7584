/*
 * Tests the family screen reached from the My tab's 我的家庭 row. The first test checks the four
 * member rows and which parts each row shows. It then adds a two-year-old child from an id-card
 * number, activates and renames a member, and deletes the added child. Finally it reopens the
 * screen to see the rename and activation kept. The second test opens a child's growth chart and
 * switches its measure, then the age-grouped vaccine schedules of two members. The static helpers
 * reach rows, names and chart data through the activity's listView.
 */
package com.dallavan.community.pub.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.my.family.GrownActivity;
import com.dallavan.community.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.community.pub.activity.my.family.MyFamilyAddActivity;
import com.dallavan.community.pub.activity.my.family.MyFamilyEditActivity;
import com.dallavan.community.pub.activity.my.family.VaccineActivity;
import com.dallavan.community.pub.activity.my.family.VaccineInfoActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** My tab → 我的家庭: members, add / edit / delete, a child's growth curves, vaccines by age. */
public class FamilyTest extends Screens {

    /**
     * The click goes to the label's parent, the row that holds it; rows is the member count to
     * wait for after the screen opens.
     */
    static MyFamilyActivity open(MainTabActivity main, final int rows) throws Exception {
        ((View) find(myTab(main), "我的家庭").getParent()).performClick();
        MyFamilyActivity family = next(main, MyFamilyActivity.class);
        // The loading view stands in the list's place until the members arrive.
        waitFor(() -> list(family) != null && list(family).getCount() == rows);
        return family;
    }

    static ListView list(MyFamilyActivity family) {
        return (ListView) family.findViewById(R.id.listView);
    }

    /**
     * Finds the view with this id inside member row i.
     */
    static View row(MyFamilyActivity family, int i, int id) {
        return row(list(family), i).findViewById(id);
    }

    static String name(MyFamilyActivity family, int i) {
        return text(row(list(family), i), R.id.name);
    }

    static LineData curves(GrownActivity grown) {
        return ((LineChart) grown.findViewById(R.id.chart)).getData();
    }

    @Test
    public void membersAreListedAddedEditedAndDeleted() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab4);
        final MyFamilyActivity family = open(main, 4);
        assertEquals("张三", name(family, 0));
        assertEquals("本人", text(row(list(family), 0), R.id.relation));
        // Row 0 is the user, with delete and bottom hidden. The row-1 child shows layout1 (growth)
        // and layout2 (vaccines), row 2 only layout2, and row 3 has no bottom.
        assertEquals(View.GONE, row(family, 0, R.id.delete).getVisibility());
        assertEquals(View.GONE, row(family, 0, R.id.bottom).getVisibility());
        assertEquals("子女", text(row(list(family), 1), R.id.relation));
        assertEquals(View.VISIBLE, row(family, 1, R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, row(family, 1, R.id.layout2).getVisibility());
        assertEquals(View.GONE, row(family, 2, R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, row(family, 2, R.id.layout2).getVisibility());
        assertEquals(View.GONE, row(family, 3, R.id.bottom).getVisibility());
        row(list(family), 0).performClick();
        next(family, MyInfoActivity.class);

        ViewGroup bar = (ViewGroup) family.findViewById(R.id.actionbar);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
        MyFamilyAddActivity add = next(family, MyFamilyAddActivity.class);
        click(add, "保存");
        // Saving the empty form is refused with the id-number prompt first.
        waitForToast("请输入证件号码");
        type(add, R.id.et_name, "张小花");
        add.findViewById(R.id.lay_relation).performClick();
        // Choice 1 in the picker is 子女, as the next assertion confirms.
        pick(1);
        assertEquals("子女", text(add, R.id.tv_relation));
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -2);
        // The 18-character id is 110101, then a birth date exactly two years back as yyyyMMdd,
        // then 0021. That age makes the new member a young child whose row shows layout1, like row
        // 1.
        type(add, R.id.et_idcard, "110101" + new SimpleDateFormat("yyyyMMdd").format(born.getTime()) + "0021");
        click(add, "保存");
        waitFor(() -> list(family).getCount() == 5);
        assertEquals("张小花", name(family, 4));
        assertEquals(View.VISIBLE, row(family, 4, R.id.layout1).getVisibility());

        row(list(family), 3).performClick();
        MyFamilyEditActivity edit = next(family, MyFamilyEditActivity.class);
        assertEquals("李秀兰", text(edit, R.id.et_name));
        edit.findViewById(R.id.btn_activate).performClick();
        waitForToast("激活成功");
        // Activation hides the button; the edit screen opened at the end must show it still
        // hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.btn_activate).getVisibility());
        type(edit, R.id.et_name, "李秀英");
        click(edit, "保存");
        // The list changes only once the save completes, so the test waits for the new name.
        waitFor(() -> "李秀英".equals(name(family, 3)));

        row(family, 4, R.id.delete).performClick();
        // The confirm button's id is delect, as in the reminder dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.delect).performClick();
        waitForToast("删除成功");
        assertEquals(4, list(family).getCount());

        // Reopening loads the members again, so the rename and the activation must have been
        // stored.
        MyFamilyActivity again = open(main, 4);
        assertEquals("李秀英", name(again, 3));
        row(list(again), 3).performClick();
        assertEquals(View.GONE, next(again, MyFamilyEditActivity.class).findViewById(R.id.btn_activate).getVisibility());
    }

    @Test
    public void childGrowthCurvesAndVaccinesByAge() throws Exception {
        MyFamilyActivity family = open(tab(MOBILE, R.id.tab4), 4);
        row(family, 1, R.id.layout1).performClick();
        final GrownActivity grown = next(family, GrownActivity.class);
        assertTrue(find(grown.getWindow().getDecorView(), "儿童生长曲线") != null);
        // Eight curves are drawn: index 7 is the child's own readings, labelled me, and index 3 is
        // used below as the median.
        waitFor(() -> curves(grown).dataSets.size() == 8);
        LineDataSet me = curves(grown).dataSets.get(7);
        assertEquals("me", me.label);
        assertEquals(5, me.entries.size());
        assertEquals(4.6f, me.entries.get(0).val, 0.001);
        // An entry's xIndex picks its x label, so the first reading sits at label 1 with 4.6.
        assertEquals("1", curves(grown).xVals.get(me.entries.get(0).xIndex));
        LineDataSet median = curves(grown).dataSets.get(3);
        // At the x of the fifth reading, the median curve is 14.3, and the verdict shown is 偏高.
        assertEquals(14.3f, median.entries.get(me.entries.get(4).xIndex).val, 0.001);
        assertEquals("生长发育情况：偏高", text(grown, R.id.develop));
        assertEquals("建议：减少零食和甜饮料，增加户外活动", text(grown, R.id.guide));

        grown.findViewById(R.id.typeView).performClick();
        // Choosing text3 in the popup switches to weight-for-height: the x labels become heights,
        // with the fifth reading at 95.5, and the verdict changes to 正常.
        shadowOf(grown.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text3).performClick();
        // The type label keeps two trailing spaces.
        assertEquals("体重/身高  ", text(grown, R.id.type));
        me = curves(grown).dataSets.get(7);
        assertEquals(5, me.entries.size());
        assertEquals("95.5", curves(grown).xVals.get(me.entries.get(4).xIndex));
        assertEquals("生长发育情况：正常", text(grown, R.id.develop));

        row(family, 1, R.id.layout2).performClick();
        final VaccineActivity vaccines = next(family, VaccineActivity.class);
        final ExpandableListView groups = (ExpandableListView) vaccines.findViewById(R.id.floatinggroup);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The schedule has six age groups: group 0 is 出生24小时内, and group 5 is 6岁龄.
        assertEquals(6, adapter.getGroupCount());
        assertEquals("出生24小时内", text(adapter.getGroupView(0, true, null, groups), R.id.catalog));
        View bcg = adapter.getChildView(0, 1, false, null, groups);
        assertEquals("卡介苗", text(bcg, R.id.name));
        assertEquals("已完成", text(bcg, R.id.time));
        assertEquals("第1剂/共1剂", text(bcg, R.id.count));
        View dt = adapter.getChildView(5, 0, false, null, groups);
        assertEquals("6岁龄", text(adapter.getGroupView(5, true, null, groups), R.id.catalog));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(vaccines.getIntent().getLongExtra("birthdate", 0));
        due.add(Calendar.YEAR, 6);
        // The due date for group 5's first vaccine is the birthdate extra plus six years,
        // formatted yyyy-MM-dd. A missing extra would read as 0.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()), text(dt, R.id.time));
        assertEquals("必打", text(dt, R.id.must));

        bcg.performClick();
        VaccineInfoActivity info = next(vaccines, VaccineInfoActivity.class);
        // The info screen's text has a heading line for each field, followed by its value on the
        // next line.
        assertTrue(text(info, R.id.text).contains("可预防疾病：\n结核病"));
        assertTrue(text(info, R.id.text).contains("主要副作用：\n接种处可有小脓疱"));

        row(family, 2, R.id.layout2).performClick();
        VaccineActivity older = next(family, VaccineActivity.class);
        final ExpandableListView all = (ExpandableListView) older.findViewById(R.id.floatinggroup);
        waitFor(() -> all.getExpandableListAdapter() != null);
        // For the row-2 member, group 5's first vaccine already shows 已完成 rather than a due date.
        assertEquals("已完成", text(all.getExpandableListAdapter().getChildView(5, 0, false, null, all), R.id.time));
    }
}
