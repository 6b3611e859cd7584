/*
 * Walks through the tumor self-assessment from the health tab. The questionnaire is an expandable
 * list of four groups; answers are ticked by clicking the child views that its adapter builds.
 * Saving finishes the questionnaire and opens the result screen, whose rows results() joins into
 * one string. Opening the questionnaire again finishes it at once and opens the result screen with
 * the same text, so the saved answers outlive both screens.
 */
package com.dallavan.community.pub.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.assess.TumorAssessActivity;
import com.dallavan.community.pub.activity.app.assess.TumorAssessResultActivity;

import org.junit.Test;

/** 肿瘤自评 on the health tab: the questionnaire, the upload by cancer, the result, and the result shown directly next time. */
public class TumorTest extends ReportsBase {

    /**
     * Builds a detached child view through the adapter and clicks it. The click counts only if the
     * adapter wires a listener into each view it makes and stores the tick outside the view.
     */
    static void tick(ExpandableListView lv, int group, int child) {
        lv.getExpandableListAdapter().getChildView(group, child, false, null, lv).performClick();
    }

    /**
     * Skips child 0 of resultLay. Each later row gives its name followed by its level, for example
     * "肺癌" + "中风险" gives "肺癌中风险". Rows are separated by a space, and trim removes the trailing
     * one.
     */
    static String results(TumorAssessResultActivity result) {
        ViewGroup lay = (ViewGroup) result.findViewById(R.id.resultLay);
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < lay.getChildCount(); i++) {
            sb.append(text(lay.getChildAt(i), R.id.name)).append(text(lay.getChildAt(i), R.id.result)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void tickedAnswersGiveTheResultShownAgainLater() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        View health = page(main, 2);
        tap(health, "肿瘤自评");
        final TumorAssessActivity assess = next(main, TumorAssessActivity.class);
        final ExpandableListView lv = (ExpandableListView) assess.findViewById(R.id.floatinggroup);
        waitFor(() -> lv.getExpandableListAdapter() != null);
        ExpandableListAdapter questions = lv.getExpandableListAdapter();
        assertEquals(4, questions.getGroupCount());
        assertTrue(lv.isGroupExpanded(3));
        assertEquals("胃：以下情况符合的请勾选", ((TextView) questions.getGroupView(1, true, null, lv).findViewById(R.id.text)).getText());
        tick(lv, 0, 0);
        tick(lv, 0, 4);
        // The second tick of group 1's first answer turns it off again, which the 胃癌低风险 result
        // below relies on.
        tick(lv, 1, 0);
        tick(lv, 1, 0);
        for (int i = 0; i < 3; i++) tick(lv, 2, i);
        // A fresh child view is drawn from the adapter's stored state, so its action-bar text
        // colour shows that the tick was kept.
        TextView ticked = (TextView) questions.getChildView(0, 4, false, null, lv).findViewById(R.id.text);
        assertEquals(assess.getResources().getColor(R.color.actionbar_bg), ticked.getCurrentTextColor());

        tap(assess, "保存");
        // next() is called only after the questionnaire has finished saving and closed itself.
        waitFor(assess::isFinishing);
        TumorAssessResultActivity result = next(assess, TumorAssessResultActivity.class);
        assertEquals("肺癌中风险 胃癌低风险 肝癌高风险 结直肠癌低风险", results(result));

        tap(health, "肿瘤自评");
        final TumorAssessActivity again = next(main, TumorAssessActivity.class);
        // With a saved result, the questionnaire closes itself straight away and opens the result
        // screen.
        waitFor(again::isFinishing);
        assertEquals("肺癌中风险 胃癌低风险 肝癌高风险 结直肠癌低风险", results(next(again, TumorAssessResultActivity.class)));
    }
}
