/*
 * Drives the booking flow through the real screens against data seeded in the test backend: the
 * hospital list with distances, departments grouped under menu items, doctors with and without
 * free numbers, a week grid of slots, the confirm screen and the appointment list. slots and
 * doctorOf walk the common path. The inherited book and days helpers reserve numbers straight
 * through the API to build a doctor history or to use up a doctor's numbers. The server lives for
 * the whole class, so bookings made by one test remain for the next ones.
 */
package com.dallavan.community.pub.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.*;
import com.dallavan.community.pub.activity.app.seek.MapActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.util.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Booking: hospital → department → doctor → slot → confirm → my appointments, and the rules on the way. */
public class BookingTest extends AppointCase {

    /** Waits for the time grid, opens the morning cell of column day (0 is today) and gives its slots. */
    static ViewGroup slots(ChooseTimeActivity time, int day) throws Exception {
        // Eight children are one leading cell plus seven day columns, which is why day 0 is child
        // 1. A throwing lookup, while the grid is not yet shown, counts as not ready.
        waitFor(() -> ((ViewGroup) time.findViewById(R.id.aLay)).getChildCount() == 8);
        ((ViewGroup) time.findViewById(R.id.aLay)).getChildAt(day + 1).performClick();
        // After the tap, this layout holds one child per slot of the chosen cell, and each child
        // has its own R.id.time and R.id.num texts.
        return (ViewGroup) time.findViewById(R.id.linearLineWrapLayout);
    }

    /** From the hospital list, row i → its first department → its first doctor → the time grid. */
    static ChooseTimeActivity doctorOf(PubAppointActivity hos, int i) throws Exception {
        // i counts rows after the list headers, because tapRow adds the header count.
        tapRow(list(hos, R.id.listView), i);
        PubAppointDeptActivity dept = next(hos, PubAppointDeptActivity.class);
        // Only the group menu is waited for, so the department list must already hold the first
        // group's departments when row 0 is tapped next.
        waitFor(() -> count(list(dept, R.id.listViewMenu)) > 0);
        tapRow(list(dept, R.id.listViewList), 0);
        ChooseDoctorActivity doctors = next(dept, ChooseDoctorActivity.class);
        // The department must list exactly one doctor, or this wait times out.
        waitRows(list(doctors, R.id.listView), 1);
        tapRow(list(doctors, R.id.listView), 0);
        return next(doctors, ChooseTimeActivity.class);
    }

    @Test
    public void findsHospitalDepartmentDoctorAndSlotThenBooks() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.6605);
        here.setLongitude(104.0835);
        // A fixed last known location at the first hospital makes the distances predictable, so
        // that hospital shows 0.00km.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainTabActivity main = signIn(MOBILE);
        // The hospital list computes distances from the app's location, so the list is opened only
        // after the app has it.
        waitFor(() -> app(main).getLocation() != null);
        PubAppointActivity hos = tile(main, "预约挂号", PubAppointActivity.class);
        ListView hosList = list(hos, R.id.listView);
        waitRows(hosList, 4);
        assertEquals("成都市第一人民医院 三级 0.00km", texts(row(hosList, 0), R.id.title, R.id.rank, R.id.distance));
        assertEquals("春熙路社区卫生服务中心 社区 0.57km", texts(row(hosList, 1), R.id.title, R.id.rank, R.id.distance));

        tapRow(hosList, 0);
        // peek leaves the intent queued for next() and keeps a copy for reopening the department
        // screen after booking.
        Intent deptIntent = shadowOf(hos).peekNextStartedActivity();
        PubAppointDeptActivity dept = next(hos, PubAppointDeptActivity.class);
        // There is no department history before the first booking, so the history panel is hidden.
        assertEquals(View.GONE, dept.findViewById(R.id.hisLay).getVisibility());
        ListView groups = list(dept, R.id.listViewMenu), depts = list(dept, R.id.listViewList);
        waitRows(groups, 2);
        assertEquals("内科 心血管内科 消化内科", text(row(groups, 0), R.id.menuText) + " " + text(row(depts, 0), R.id.menuText) + " " + text(row(depts, 1), R.id.menuText));
        // Choosing menu item 1 swaps the right-hand list to its single department. Choosing item 0
        // again restores 心血管内科 before it is tapped.
        tapRow(groups, 1);
        assertEquals("1 普通外科", count(depts) + " " + text(row(depts, 0), R.id.menuText));
        tapRow(groups, 0);
        tapRow(depts, 0);

        ChooseDoctorActivity doctors = next(dept, ChooseDoctorActivity.class);
        ListView docList = list(doctors, R.id.listView);
        waitRows(docList, 1);
        assertEquals("李明 有号", texts(row(docList, 0), R.id.name, R.id.availablenum));
        tapRow(docList, 0);
        // This intent is kept for reopening the time grid once the booking has used up a number.
        Intent timeIntent = shadowOf(doctors).peekNextStartedActivity();
        ChooseTimeActivity time = next(doctors, ChooseTimeActivity.class);
        ViewGroup slots = slots(time, 1);
        View today = ((ViewGroup) time.findViewById(R.id.dateLay)).getChildAt(1);
        // Column header 1 shows today in MM-dd, which matches format4. pLay also has eight cells.
        assertEquals(DateUtil.getDateTime(DateUtil.format4, System.currentTimeMillis()) + " 8", ((TextView) today).getText() + " "
                + ((ViewGroup) time.findViewById(R.id.pLay)).getChildCount());
        // Day 1 is tomorrow's column. Its cell shows the fee label, three slots, and 2 numbers
        // left in the first slot.
        assertEquals("诊疗费 ￥20 3 余2", text(decor(time), R.id.numpay) + " " + slots.getChildCount() + " " + text(slots.getChildAt(0), R.id.num));
        String slotTime = text(slots.getChildAt(0), R.id.time);
        slots.getChildAt(0).performClick();

        ConfirmActivity confirm = next(time, ConfirmActivity.class);
        View c = decor(confirm);
        assertEquals("成都市第一人民医院 心血管内科 李明 20 张三", texts(c, R.id.orgname, R.id.deptname, R.id.docname, R.id.pay, R.id.realname));
        // The confirm screen writes the period with " - " and the slot cell writes it without
        // spaces, so the replace makes them comparable.
        assertEquals(slotTime, text(c, R.id.timebucket).replace(" - ", "-"));
        // Only the date part is kept, to match the appointment row below.
        String date = text(c, R.id.appointtime).split(" ")[0];
        confirm.findViewById(R.id.submit).performClick();
        answerDialog("预约成功！", "确定");
        // Confirming success closes every screen above the hospital list and leaves the hospital
        // list open.
        assertTrue(confirm.isFinishing() && time.isFinishing() && doctors.isFinishing() && dept.isFinishing() && !hos.isFinishing());

        PubAppointNoetActivty notes = next(confirm, PubAppointNoetActivty.class);
        ListView noteList = list(notes, R.id.listView);
        waitFor(() -> count(noteList) > 0);
        View note = row(noteList, 0);
        // Row 0 is the booking just made, with the cancel action as its status.
        assertEquals("成都市第一人民医院 李明 心血管内科 就诊人   张三 取消预约", texts(note, R.id.hospname, R.id.docname, R.id.deptype, R.id.name, R.id.statue));
        // The row puts three spaces between the date and the period.
        assertEquals(date + "   " + slotTime, text(note, R.id.timeperiod));

        // the slot has one number less; the department and the hospital are in the history
        assertEquals("余1", text(slots(start(timeIntent, ChooseTimeActivity.class), 1).getChildAt(0), R.id.num));
        // The saved intent reopens the department screen, which now shows the booked department in
        // its history. Tapping it goes straight to that department's doctors, with the department
        // name in the title.
        PubAppointDeptActivity again = start(deptIntent, PubAppointDeptActivity.class);
        tap(again.findViewById(R.id.hisLay), "心血管内科");
        assertNotNull(find(next(again, ChooseDoctorActivity.class).findViewById(R.id.actionbar), "心血管内科"));
        assertEquals("成都市第一人民医院", app(main).getHisAppointHos().get(0).title);
    }

    @Test
    public void withoutIdCardOrNameSendsToMyInfo() throws Exception {
        // This account has no id card and no name on the server.
        MainTabActivity main = signIn("13800000002");
        PubAppointActivity hos = tile(main, "预约挂号", PubAppointActivity.class);
        // The hospital screen checks the profile on creation, finishes at once with a toast and
        // sends the user to MyInfoActivity.
        assertTrue(hos.isFinishing());
        assertEquals("证件号码还未填写，请先完善才能使用预约挂号功能！", ShadowToast.getTextOfLatestToast());
        opened(hos, MyInfoActivity.class);
        // Filling only the in-memory idcard passes the first check, so the check reads the app's
        // LoginUser and tests the name second.
        app(main).getLoginUser().idcard = "510104199001010011";
        hos = tile(main, "预约挂号", PubAppointActivity.class);
        assertTrue(hos.isFinishing());
        assertEquals("姓名还未填写，请先完善才能使用预约挂号功能！", ShadowToast.getTextOfLatestToast());
        opened(hos, MyInfoActivity.class);
    }

    @Test
    public void searchesEachListAndOnlyDoctorsWithNumbersGoOn() throws Exception {
        PubAppointActivity hos = tile(signIn(MOBILE), "预约挂号", PubAppointActivity.class);
        waitRows(list(hos, R.id.listView), 4);
        // A query without matches gives a toast and an empty result list.
        ListView hits = search(hos, "北京");
        waitForToast("搜索结果为空");
        assertEquals(0, count(hits));
        // search returns the same result ListView each time, so hits still points at the list that
        // this search fills.
        waitRows(search(hos, "第一"), 1);
        tapRow(hits, 0);
        PubAppointDeptActivity dept = next(hos, PubAppointDeptActivity.class);
        waitRows(list(dept, R.id.listViewMenu), 2);
        search(dept, "眼科");
        // The department search uses its own empty message.
        waitForToast("搜索数据为空");
        waitRows(hits = search(dept, "外科"), 1);
        tapRow(hits, 0);
        ChooseDoctorActivity doctors = next(dept, ChooseDoctorActivity.class);
        ListView docList = list(doctors, R.id.listView);
        waitRows(docList, 1);
        assertEquals("赵强 无号", texts(row(docList, 0), R.id.name, R.id.availablenum));
        tapRow(docList, 0);
        // A doctor marked 无号 cannot be chosen: a toast appears and no screen starts.
        assertEquals("请选择有号的医生", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(doctors).getNextStartedActivity());

        waitRows(hits = search(dept, "心血管"), 1);
        tapRow(hits, 0);
        doctors = next(dept, ChooseDoctorActivity.class);
        waitRows(list(doctors, R.id.listView), 1);
        waitRows(hits = search(doctors, "李明"), 1);
        search(doctors, "王");
        waitForToast("搜索结果为空");
        // A failed search clears the earlier 李明 row rather than leaving it in the list.
        assertEquals(0, count(hits));
        waitRows(search(doctors, "李明"), 1);
        tapRow(hits, 0);
        ChooseTimeActivity time = next(doctors, ChooseTimeActivity.class);
        assertEquals(3, slots(time, 1).getChildCount());
        // infoBt opens the doctor's profile, which shows the introduction and puts the name in the
        // action bar.
        time.findViewById(R.id.infoBt).performClick();
        PubAppointDoctorInfoActivity info = next(time, PubAppointDoctorInfoActivity.class);
        assertEquals("从事心血管内科临床工作二十余年。", text(decor(info), R.id.introduce).trim());
        assertNotNull(find(info.findViewById(R.id.actionbar), "李明"));
    }

    /**
     * The family picker lists four members, with the account owner first, marked 本人 and checked.
     * The chosen member reaches the confirm screen only through answer.
     */
    static void pickPatient(ConfirmActivity confirm, int i, String name) throws Exception {
        confirm.findViewById(R.id.familyLay).performClick();
        ChangePeoperActivity people = next(confirm, ChangePeoperActivity.class);
        ListView lv = list(people, R.id.listView);
        waitRows(lv, 4);
        assertEquals("张三 本人", texts(row(lv, 0), R.id.name, R.id.relation));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.check).getVisibility());
        tapRow(lv, i);
        answer(confirm, people);
        assertEquals(name, text(decor(confirm), R.id.realname));
    }

    @Test
    public void confirmTakesFamilyMemberOtherSlotAndShowsHospital() throws Exception {
        PubAppointActivity hos = tile(signIn(MOBILE), "预约挂号", PubAppointActivity.class);
        waitRows(list(hos, R.id.listView), 4);
        ChooseTimeActivity time = doctorOf(hos, 1);
        // Day 2 is the day after tomorrow, and slot 0 is its first slot.
        slots(time, 2).getChildAt(0).performClick();
        // The intent for slot 0 is kept for the second attempt at the end.
        Intent confirmIntent = shadowOf(time).peekNextStartedActivity();
        ConfirmActivity confirm = next(time, ConfirmActivity.class);
        View c = decor(confirm);
        assertEquals("青羊区人民医院 全科医学科 陈静 张三", texts(c, R.id.orgname, R.id.deptname, R.id.docname, R.id.realname));

        pickPatient(confirm, 1, "张小明");
        // The period row opens another grid for the same doctor. Choosing slot 1 finishes that
        // grid, and answer carries the choice back.
        confirm.findViewById(R.id.timebucketLay).performClick();
        ChooseTimeActivity other = next(confirm, ChooseTimeActivity.class);
        View slot = slots(other, 2).getChildAt(1);
        String slotTime = text(slot, R.id.time);
        slot.performClick();
        assertTrue(other.isFinishing());
        answer(confirm, other);
        assertEquals(slotTime, text(c, R.id.timebucket).replace(" - ", "-"));

        // The hospital row opens the map, which shows the hospital's name once its data loads.
        confirm.findViewById(R.id.orgLay).performClick();
        MapActivity map = next(confirm, MapActivity.class);
        waitFor(() -> "青羊区人民医院".equals(text(decor(map), R.id.name)));

        confirm.findViewById(R.id.submit).performClick();
        answerDialog("预约成功！", "确定");
        PubAppointNoetActivty notes = next(confirm, PubAppointNoetActivty.class);
        waitFor(() -> count(list(notes, R.id.listView)) > 0);
        View note = row(list(notes, R.id.listView), 0);
        assertEquals("陈静 就诊人   张小明", texts(note, R.id.docname, R.id.name));
        // Only the end is compared, because the date part depends on the current day.
        assertTrue(text(note, R.id.timeperiod).endsWith(slotTime));

        // the same patient cannot take the same doctor's half-day twice
        confirm = start(confirmIntent, ConfirmActivity.class);
        // The saved intent is for slot 0 and the booking used slot 1 of the same cell, so the
        // refusal rests on the half-day rule, not on the slot.
        pickPatient(confirm, 1, "张小明");
        confirm.findViewById(R.id.submit).performClick();
        waitForToast("该就诊人已预约过该医生同一时段的号源");
        // The refusal arrives as a toast, and the confirm screen stays open.
        assertTrue(!confirm.isFinishing());
    }

    @Test
    public void booksAgainFromTheHistoryOfDoctors() throws Exception {
        // This account starts with no bookings, so its doctor history is empty.
        MainTabActivity main = signIn("13800000003");
        PubAppointActivity hos = tile(main, "预约挂号", PubAppointActivity.class);
        ListView hosList = list(hos, R.id.listView);
        waitRows(hosList, 4);
        // Position -1 plus the header count is the last header row, which holds the history
        // button.
        row(hosList, -1).findViewById(R.id.history).performClick();
        HistoryActivity history = next(hos, HistoryActivity.class);
        waitFor(() -> find(decor(history), "暂无数据") != null);

        // Two numbers from one doctor and one from another, each for a new patient id, give a
        // history of two doctors.
        book(main, "3002", 2);
        book(main, "3005", 1);
        row(hosList, -1).findViewById(R.id.history).performClick();
        HistoryActivity again = next(hos, HistoryActivity.class);
        ListView lv = list(again, R.id.listView);
        waitRows(lv, 2);
        // The view with id orgname holds the department, and the view with id time holds the
        // hospital.
        assertEquals("刘洋 儿童保健科 武侯区妇幼保健院 再次预约", texts(row(lv, 0), R.id.name, R.id.orgname, R.id.time, R.id.action));
        assertEquals("王芳", text(row(lv, 1), R.id.name));

        tapRow(lv, 0);
        ConfirmActivity confirm = next(again, ConfirmActivity.class);
        View c = decor(confirm);
        // The period is filled after its own request, so wait for it before reading the screen.
        waitFor(() -> !text(c, R.id.timebucket).isEmpty());
        // The patient defaults to the account owner, not to a patient from the earlier bookings.
        assertEquals("武侯区妇幼保健院 儿童保健科 刘洋 王五", texts(c, R.id.orgname, R.id.deptname, R.id.docname, R.id.realname));
        confirm.findViewById(R.id.submit).performClick();
        answerDialog("预约成功！", "确定");
        PubAppointNoetActivty notes = next(confirm, PubAppointNoetActivty.class);
        // The 2 + 1 bookings made through the API plus this one give 4 appointments.
        waitRows(list(notes, R.id.listView), 4);
        // Row 0 shows 王五, so the newest booking comes first.
        assertEquals("刘洋 就诊人   王五", texts(row(list(notes, R.id.listView), 0), R.id.docname, R.id.name));

        // a doctor without numbers left: the screen says so and closes
        book(main, "3002", 1000);
        tapRow(lv, 1);
        ConfirmActivity none = next(again, ConfirmActivity.class);
        // With no numbers left, the screen shows a dialog and finishes once it is acknowledged.
        answerDialog("该医生已无号源!", "确定");
        assertTrue(none.isFinishing());
    }
}
