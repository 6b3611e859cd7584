/*
 * Checks the queue-calling screens of a hospital reached from the home tab: the user's own
 * numbers, the department and sub-department lists, and one department's called numbers. Several
 * tests hold background loads back by routing Robolectric's paused AsyncTask executor into a list,
 * acting while the load is pending. They then reset the executor and run the held tasks. The reset
 * comes before running them, so any task they start goes to the real executor instead of the list.
 */
package com.dallavan.community.pub.consult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.queue.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.*;

/** Queue calls (排队叫号): one's own numbers at a hospital and the numbers called in its departments. */
public class QueueTest extends ConsultCase {

    static QueueOfHosActivity queues(String hospital) throws Exception {
        // Uses the default user's numbers.
        return queues(MOBILE, hospital);
    }

    static QueueOfHosActivity queues(String mobile, String hospital) throws Exception {
        MainTabActivity main = tab(mobile, R.id.tab1);
        tap(main, "排队叫号");
        QueueOfHosActivity hos = next(main, QueueOfHosActivity.class);
        pick(hospital);
        return hos;
    }

    @Test
    public void myNumberAndTheDepartmentsQueues() throws Exception {
        QueueOfHosActivity hos = queues("成都市第一人民医院");
        ListView mine = rows(hos, R.id.listView);
        // This user has a single number at this hospital.
        assertEquals(1, count(mine));
        assertEquals("心血管内科门诊", line(mine, 0, R.id.tv_orgname));
        assertEquals("就诊人：张三", line(mine, 0, R.id.tv_patient));
        assertEquals("015", line(mine, 0, R.id.tv_wait_num));
        assertEquals("19", line(mine, 0, R.id.tv_my_num));
        // Called number 015 against the user's 19 leaves 4 ahead, and the expected line puts that
        // at 40 minutes.
        assertEquals("前面还有4人，预计等待40分钟", line(mine, 0, R.id.tv_time_towait));
        action(hos, 0);
        // Action 0 refreshes: the screen is busy at once, then settles with the same single row,
        // so a refresh replaces the rows instead of adding to them.
        assertTrue(busy(hos));
        waitFor(() -> !busy(hos));
        assertEquals(1, count(rows(hos, R.id.listView)));

        ListView depts = hos.findViewById(R.id.list_dept);
        ListView subs = hos.findViewById(R.id.list_subdept);
        // Sub-departments appear once the departments have loaded, and the first department is
        // selected with two sub-departments.
        waitFor(() -> subs.getAdapter() != null);
        assertEquals("内科", line(depts, 0, android.R.id.text1));
        assertEquals(2, subs.getAdapter().getCount());
        // Choosing the second department swaps in its single sub-department.
        tapRow(depts, 1);
        assertEquals(1, subs.getAdapter().getCount());
        assertEquals("普外科门诊", line(subs, 0, android.R.id.text1));
        tapRow(subs, 0);
        QueueFormOtherActivity other = next(hos, QueueFormOtherActivity.class);
        ListView numbers = rows(other, R.id.listView);
        assertEquals("成都市第一人民医院", text(other, R.id.titleTextView));
        assertEquals("普外科门诊", text(other, R.id.tv_deptname));
        // The last-refresh line shows only the hour and minute.
        assertTrue(text(other, R.id.tv_last_refresh).matches("更新于：\\d\\d:\\d\\d"));
        assertEquals("003号  何*", line(numbers, 0, android.R.id.text1));
        assertEquals("候诊中 1诊室", line(numbers, 1, android.R.id.text2));

        // the refresh icon keeps turning while the numbers load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        View icon = other.findViewById(R.id.refreshImageView);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // At 700 ms in, with the load still held, the icon sits partway through a turn, strictly
        // between 0 and 360 degrees.
        assertTrue(icon.getRotation() > 0 && icon.getRotation() < 360);
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        // The held load, once run, refills the two numbers.
        waitFor(() -> numbers.getAdapter().getCount() == 2);
    }

    @Test
    public void myNumbersLoadPageByPage() throws Exception {
        QueueOfHosActivity hos = queues("13800000003", "春熙路社区卫生服务中心");
        ListView mine = rows(hos, R.id.listView);
        // This user has more numbers than one page, and the first page holds 20.
        assertEquals(20, count(mine));
        // reaching the end while a refresh loads asks for no page, so none is skipped
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        action(hos, 0);
        // Row 19, the last row, is selected while the refresh is still held.
        mine.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        waitFor(() -> !busy(hos));
        // scrolled to its end the list asks for the next page
        mine.setSelection(19);
        // The next page adds a single 21st row, whose own number is 26.
        waitFor(() -> count(mine) == 21);
        assertEquals("26", line(mine, 20, R.id.tv_my_num));
    }

    @Test
    public void departmentsLeftWhileLoadingLoadWhenShownAgain() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab1);
        tap(main, "排队叫号");
        QueueOfHosActivity hos = next(main, QueueOfHosActivity.class);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The hospital is picked while its loads are held, and the pager flips to the departments
        // page and back before they finish.
        pick("成都市第一人民医院");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = hos.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        pager.setCurrentItem(1);
        ListView subs = hos.findViewById(R.id.list_subdept);
        // Once the held loads run, showing the departments page again must still fill its two
        // sub-departments.
        waitFor(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 2);
    }

    @Test
    public void hospitalWithoutQueues() throws Exception {
        QueueOfHosActivity hos = queues("青羊区人民医院");
        // A hospital without departments toasts, and its list shows the empty text.
        waitForToast("暂无科室数据");
        waitFor(() -> find(hos.getWindow().getDecorView(), "暂无数据") != null);
    }
}
