/*
 * Tests the reminders reached through the home tab's remindLay. The first test lists two reminders
 * and checks that a pull brings back the same rows. It then deletes one by long press and checks
 * the home prompts and the message count follow. The second test signs in a user with no reminders
 * and expects the empty-data toast.
 */
package com.dallavan.community.pub.index;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.remind.RemindActivity;
import com.dallavan.community.pub.fragment.index.HomeFragment;
import com.dallavan.community.pub.model.RemindVo;

import org.junit.Test;

/** Reminders from the home tab: the baby reminders, pull, a long press deletes, the tabs update. */
public class RemindTest extends IndexCase {

    static RemindActivity open(MainTabActivity main) throws Exception {
        page(main, HomeFragment.class).findViewById(R.id.remindLay).performClick();
        return next(main, RemindActivity.class);
    }

    /** The titles of the rows after the list's header row. */
    static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Because of the skipped header, an adapter count of 3 means two reminders, which is the
        // count the test waits for.
        for (int i = 1; i < list.getAdapter().getCount(); i++) sb.append(((RemindVo) list.getAdapter().getItem(i)).title).append(';');
        return sb.toString();
    }

    static void pullAndWait(final PullToRefreshListView pull) throws Exception {
        pull(pull);
        // The refresh counts as finished once the loading layout's height is back to 0.
        waitFor(() -> pull.getLoadingLayoutProxy().getLayoutParams().height == 0);
    }

    @Test
    public void longPressDeletesReminderAndTabsUpdate() throws Exception {
        final MainTabActivity main = tab(MOBILE, R.id.tab3);
        // The message rows must read ", 3" before the delete, so that the later ", 2" reflects it.
        waitFor(() -> MessageTest.rows(main).endsWith(", 3"));
        final ViewGroup prompts = (ViewGroup) page(main, HomeFragment.class).findViewById(R.id.messageLay);
        RemindActivity remind = open(main);
        PullToRefreshListView pull = (PullToRefreshListView) remind.findViewById(R.id.pull_refresh_list);
        final ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("流感疫苗接种提醒;儿童体检提醒;", titles(list));
        pullAndWait(pull);
        assertEquals("a pull replaces the rows", "流感疫苗接种提醒;儿童体检提醒;", titles(list));

        MessageTest.readElsewhere(main, 3);
        // Position 1 is the first reminder after the header, 流感疫苗接种提醒; no row view is passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        dialog(remind).findViewById(R.id.delect).performClick();
        // The row is gone from the list as soon as the delete is confirmed, before the success
        // toast is awaited.
        assertEquals("儿童体检提醒;", titles(list));
        waitForToast("删除成功");
        // Deleting the reminder also removes its 就诊完成 prompt from the home tab and brings the
        // message count down to 2.
        waitFor(() -> find(prompts, "就诊完成") == null && MessageTest.rows(main).endsWith(", 2"));
        // A second pull must not bring the deleted reminder back.
        pullAndWait(pull);
        assertEquals("儿童体检提醒;", titles(list));
    }

    @Test
    public void noRemindersSaySo() throws Exception {
        open(signIn("13800000002"));
        waitForToast("数据为空");
    }
}
