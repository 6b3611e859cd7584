/*
 * Tests the signed-in user's appointment history, reached from the fourth tab's 历史预约 entry.
 * notes() opens the list and firstSlot() reads a doctor's first slot from the backend. The cancel
 * test compares slot counts taken before and after to prove a cancel gives a place back. It also
 * checks that a booking the backend already cancelled refuses to cancel again. The paging test
 * books enough visits to fill a page of 50, loads the next page from the footer, and repeats the
 * pull on the fragment form of the same list.
 */
package com.dallavan.community.pub.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.pulltorefresh.PullToRefreshListView;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.PubAppointNoetActivty;
import com.dallavan.community.pub.activity.my.note.PubAppointFragment;
import com.dallavan.community.pub.fragment.index.BaseFragment;
import com.dallavan.community.pub.fragment.index.MyFragment;
import com.dallavan.community.pub.model.my.PubNoteVo;

import org.junit.Test;

/** My appointments (我的 → 历史预约): the list, its pages of 50, cancelling after a question. */
public class NotesTest extends AppointCase {

    /**
     * Switches to tab4, finds the MyFragment among the attached fragments and taps 历史预约 in its
     * view. It then returns the history activity that the tap started.
     */
    static PubAppointNoetActivty notes(MainTabActivity main) throws Exception {
        main.findViewById(R.id.tab4).performClick();
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) tap(((BaseFragment) f).mainView, "历史预约");
        }
        return next(main, PubAppointNoetActivty.class);
    }

    /** The doctor's first open slot and its numbers left, as the backend now holds them. */
    static String firstSlot(MainTabActivity main, String did) {
        // Reads the first slot of the first day twice through days(), giving "reservenum
        // availablecount". For example, "A 10" means slot A with ten places left.
        return days(main, did).get(0).list.get(0).reservenum + " " + days(main, did).get(0).list.get(0).availablecount;
    }

    @Test
    public void cancelAsksFirstThenFreesTheSlot() throws Exception {
        MainTabActivity main = signIn("13800000003");
        String before = firstSlot(main, "3006");
        book(main, "3006", 2);
        PubAppointNoetActivty notes = notes(main);
        ListView lv = list(notes, R.id.listView);
        waitRows(lv, 2);
        View row = row(lv, 0);
        assertEquals("周敏 全科门诊 取消预约 来源:app", texts(row, R.id.docname, R.id.deptype, R.id.statue, R.id.appointsource));

        // Choosing 取消 in the question dialog must leave the booking and its button untouched; only
        // 确定 cancels.
        row.findViewById(R.id.statue).performClick();
        answerDialog("您确定要取消预约吗？", "取消");
        assertEquals("取消预约", text(row, R.id.statue));
        row.findViewById(R.id.statue).performClick();
        answerDialog("您确定要取消预约吗？", "确定");
        waitFor(() -> "已取消".equals(text(row, R.id.statue)));
        // View.performClick returns false when no click listener is set, so this proves the
        // cancelled row has no cancel action left.
        assertFalse("a cancelled booking offers no cancel", row.findViewById(R.id.statue).performClick());
        assertEquals("已取消", text(row, R.id.statue));
        String[] slot = before.split(" ");
        // Two bookings took two places and one cancel gave one back, so the first slot has one
        // place fewer than at the start. For example, "A 10" becomes "A 9".
        assertEquals(slot[0] + " " + (Integer.parseInt(slot[1]) - 1), firstSlot(main, "3006"));
        // A second trip through notes() loads the list fresh, proving the cancelled state comes
        // from the backend and not from the old row.
        ListView reloaded = list(notes(main), R.id.listView);
        waitRows(reloaded, 2);
        assertEquals("已取消", text(row(reloaded, 0), R.id.statue));

        // a booking cancelled elsewhere meanwhile: the backend refuses, the button comes back
        View other = row(lv, 1);
        PubNoteVo n = (PubNoteVo) lv.getAdapter().getItem(1);
        // Cancels the second booking straight through the backend, so the row on screen still
        // offers 取消预约 when the backend refuses.
        assertEquals(1, call(main, false, NullModel.class, "auth/appoint/pub/cancel", "workid", n.workid, "seqcode", n.seqcode).statue);
        other.findViewById(R.id.statue).performClick();
        answerDialog("您确定要取消预约吗？", "确定");
        waitForToast("该预约已不能取消");
        assertEquals("取消预约", text(other, R.id.statue));
        // its row view drawn again for the cancelled booking offers no cancel either
        lv.getAdapter().getView(0, other, lv);
        assertFalse(other.findViewById(R.id.statue).performClick());
    }

    @Test
    public void pagesOfFifty() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        // book returns how many bookings it made; 49 of them plus the user's existing history fill
        // the first page of 50.
        assertEquals(49, book(main, "3006", 49));
        PubAppointNoetActivty notes = notes(main);
        ListView lv = list(notes, R.id.listView);
        waitRows(lv, 50);
        pull(notes);
        // After the pull a full page of 50 leaves one footer, the control that loads the next
        // page.
        assertEquals(1, lv.getFooterViewsCount());
        // The adapter's count includes the footer, so its last position is the footer, and
        // clicking that view asks for page two.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        waitFor(() -> lv.getFooterViewsCount() == 0);
        assertEquals(51, count(lv));
        assertEquals("李明 已就诊 周敏 已取消", texts(row(lv, 49), R.id.docname, R.id.statue) + " " + texts(row(lv, 50), R.id.docname, R.id.statue));

        // the same list as a fragment: a pull keeps one footer; a cancel row drawn again for a visit offers no cancel
        PubAppointFragment f = new PubAppointFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        settle();
        PullToRefreshListView p = f.mainView.findViewById(R.id.pull_refresh_list);
        // Simulates a pull gesture: ACTION_DOWN at y 0, then ACTION_MOVE and ACTION_UP at y 2000,
        // far enough to start a refresh.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            p.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 2000, 0));
        }
        settle();
        ListView flv = p.getRefreshableView();
        assertEquals("50 1", count(flv) + " " + flv.getFooterViewsCount());
        View r = row(flv, 0);
        // Binds adapter position 50 into row 0's view. The entry shown there is a finished visit,
        // so its status must read 已就诊 with no click listener.
        flv.getAdapter().getView(50, r, flv);
        assertEquals("已就诊", text(r, R.id.statue));
        assertFalse(r.findViewById(R.id.statue).performClick());
    }
}
