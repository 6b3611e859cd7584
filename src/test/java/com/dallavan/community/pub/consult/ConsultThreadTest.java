/*
 * Drives one consultation thread from end to end, reaching it from the history list that the
 * new-consultation form opens. The first test replies in a thread and shows that a second screen
 * on the same thread, opened before the reply, is refused when it sends. It then edits and deletes
 * the opening message. The second test closes a thread, rates it and reopens the rating read-only.
 * After each child screen returns, the test waits for the thread or the history state to change,
 * so the steps hold only in this order.
 */
package com.dallavan.community.pub.consult;

import static com.dallavan.community.pub.consult.ConsultTest.openForm;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.app.consult.*;

import org.junit.Test;

/** One consultation's thread: reply, edit, delete, close, evaluate and the evaluation. */
public class ConsultThreadTest extends ConsultCase {

    /**
     * Every test starts from a fresh form and taps its history label, so each gets its own history
     * list.
     */
    static ConListActivity history() throws Exception {
        ConAddActivity add = openForm();
        tap(add, "历史");
        return next(add, ConListActivity.class);
    }

    /** Taps the history row of the consultation starting so and waits for its thread. */
    static ConDetailActivity open(ConListActivity list, String start) throws Exception {
        ListView rows = rows(list, R.id.listView);
        tapRow(rows, rowOf(rows, R.id.tv_content, start));
        ConDetailActivity detail = next(list, ConDetailActivity.class);
        // The returned list is dropped; the call is made so the detail is handed back with its
        // thread list already fetched.
        rows(detail, R.id.listView);
        return detail;
    }

    @Test
    public void replyEditAndDelete() throws Exception {
        ConListActivity list = history();
        ConDetailActivity detail = open(list, "最近早上测血压");
        // This second screen on the same thread is not told of the reply sent below, which makes
        // it the stale sender checked after the reply.
        ConDetailActivity stale = open(list, "最近早上测血压");
        // Before the reply there are two rows: the opening message at index 0 and the doctor's
        // question at index 1.
        assertEquals(2, rows(detail, R.id.listView).getAdapter().getCount());
        assertEquals("请问您目前服用哪种降压药，每天几次？", line(rows(detail, R.id.listView), 1, R.id.tv_content));
        assertTrue(shown(detail, R.id.lay_send));
        assertEquals("医生的回复仅为建议，具体诊疗请前往医院进行", text(detail, R.id.top_tips));

        // Sending with an empty box only toasts and adds no row.
        toast(detail, R.id.btn_send, "咨询内容不能为空，请输入");
        ((EditText) detail.findViewById(R.id.et_content)).setText("硝苯地平，每天一次。");
        detail.findViewById(R.id.btn_send).performClick();
        // The reply becomes the third row, after which this screen hides its send bar and shows
        // the waiting tip.
        waitFor(() -> rows(detail, R.id.listView).getAdapter().getCount() == 3);
        assertEquals("医生正在认真回复中，请耐心等待", text(detail, R.id.top_tips));
        assertFalse(shown(detail, R.id.lay_send));
        // a second screen still showing the old state is refused by the server
        ((EditText) stale.findViewById(R.id.et_content)).setText("再补充一句");
        stale.findViewById(R.id.btn_send).performClick();
        waitForToast("发送失败");

        // Row 0 is the opening message, and its edit link reopens the consultation form filled
        // with the current text.
        View first = row(rows(detail, R.id.listView), 0);
        first.findViewById(R.id.tv_edit).performClick();
        ConAddActivity edit = next(detail, ConAddActivity.class);
        assertEquals("最近早上测血压145/95，需要调整用药吗？", text(edit, R.id.et_content));
        ((EditText) edit.findViewById(R.id.et_content)).setText("最近早上测血压150/95，需要调整用药吗？");
        tap(edit, "提交");
        waitForToast("保存成功！");
        // The wait below only succeeds once the form's result has been handed back to the thread.
        answer(detail, edit);
        waitFor(() -> line(rows(detail, R.id.listView), 0, R.id.tv_content).startsWith("最近早上测血压150"));

        row(rows(detail, R.id.listView), 0).findViewById(R.id.tv_delete).performClick();
        tap(dialogView(), "删除");
        waitForToast("删除成功");
        // Handing the thread's result back to the history list is what lets the deleted row drop
        // out of it.
        answer(list, detail);
        waitFor(() -> rowOf(rows(list, R.id.listView), R.id.tv_content, "最近早上测血压") < 0);
    }

    /** The state the history shows for the consultation about the knee. */
    static String state(ConListActivity list) throws Exception {
        // Finds the knee row by its opening words and reads its state label, which moves to 已关闭
        // and then to 已评价 as the second test goes on.
        ListView rows = rows(list, R.id.listView);
        return line(rows, rowOf(rows, R.id.tv_content, "最近上下楼梯"), R.id.tv_state);
    }

    @Test
    public void closeEvaluateAndViewTheEvaluation() throws Exception {
        ConListActivity list = history();
        ConDetailActivity detail = open(list, "最近上下楼梯");
        assertEquals(2, rows(detail, R.id.listView).getAdapter().getCount());
        assertTrue(shown(detail, R.id.btn_close));
        detail.findViewById(R.id.btn_close).performClick();
        tap(dialogView(), "关闭");
        // The expected toast starts with a space, and it is matched as is.
        waitForToast(" 已关闭");
        answer(list, detail);
        waitFor(() -> "已关闭".equals(state(list)));

        detail = open(list, "最近上下楼梯");
        // A freshly opened closed thread shows both the closed tip and the rating area.
        assertTrue(shown(detail, R.id.close_tips) && shown(detail, R.id.lay_eval));
        detail.findViewById(R.id.btn_eval).performClick();
        ConEvaluateActivity eval = next(detail, ConEvaluateActivity.class);
        assertEquals("文字咨询", text(eval, R.id.tv_mode));
        // Submitting without any stars only toasts.
        toast(eval, R.id.btn_submit, "请选择评分");
        ((RatingBar) eval.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) eval.findViewById(R.id.et_content)).setText("建议很实用。");
        eval.findViewById(R.id.btn_submit).performClick();
        waitForToast("评价成功");
        answer(detail, eval);
        // Once a rating is submitted the thread finishes itself, so the list is answered next and
        // a new thread is opened below.
        assertTrue(detail.isFinishing());
        answer(list, detail);
        waitFor(() -> "已评价".equals(state(list)));

        detail = open(list, "最近上下楼梯");
        detail.findViewById(R.id.btn_check_eval).performClick();
        ConEvaluateActivity view = next(detail, ConEvaluateActivity.class);
        // The same evaluation screen serves for viewing: the stored 4 stars and the text come
        // back, and submit is hidden.
        assertEquals(4, (int) ((RatingBar) view.findViewById(R.id.rating_bar)).getRating());
        assertEquals("建议很实用。", text(view, R.id.et_content));
        assertFalse(view.findViewById(R.id.btn_submit).isShown());
    }
}
