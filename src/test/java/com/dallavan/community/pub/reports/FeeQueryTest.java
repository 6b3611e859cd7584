/*
 * Follows the fee query from the see-a-doctor page: searching hospitals by keyword, opening a
 * hospital's fee records, reopening straight into the last hospital, and switching hospital
 * through the search screen's result. search types a keyword and fires the keyboard search action.
 * records waits on the first row's doctor text, since both lists fill from the server.
 */
package com.dallavan.community.pub.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.FeeQuery.FeeQueryRecordActivity;
import com.dallavan.community.pub.activity.app.FeeQuery.FeeQuerySearchActivity;

import org.junit.Test;

/** 费用查询 on the see-a-doctor tab: hospital search, its fee records, the last hospital first, changing hospital. */
public class FeeQueryTest extends ReportsBase {

    static ListView search(FeeQuerySearchActivity s, final ListView lv, String key, final int rows) throws Exception {
        EditText edit = (EditText) s.findViewById(R.id.edt_search);
        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(lv) && count(lv) == rows);
        return lv;
    }

    static ListView records(final FeeQueryRecordActivity r, final String first) throws Exception {
        waitFor(() -> count(r.listView) > 0 && text(row(r.listView, 0), R.id.doctor).equals(first));
        return r.listView;
    }

    @Test
    public void searchHospitalThenItsRecordsAndChangeHospital() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        View seeDoc = page(main, 1);
        tap(seeDoc, "费用查询");
        final FeeQuerySearchActivity search = next(main, FeeQuerySearchActivity.class);
        ListView hospitals = (ListView) search.findViewById(R.id.listView);
        EditText edit = (EditText) search.findViewById(R.id.edt_search);
        edit.setText("眼科");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no matching hospital shows the empty message instead of rows.
        waitFor(() -> find(decor(search), "未搜索到相关医院") != null);
        search(search, hospitals, "人民", 2);
        assertEquals("成都市第一人民医院", text(row(hospitals, 0), R.id.tv_name));
        tapRow(hospitals, 0);

        FeeQueryRecordActivity record = next(search, FeeQueryRecordActivity.class);
        ListView lv = records(record, "心血管内科  李明");
        assertEquals(1, count(lv));
        assertEquals("挂号费：5.00元    诊疗费：20.00元", text(row(lv, 0), R.id.fee));

        // The second entry skips the search and opens the records of the hospital picked before.
        tap(seeDoc, "费用查询");
        record = next(main, FeeQueryRecordActivity.class);
        records(record, "心血管内科  李明");
        tap(record, "切换");
        FeeQuerySearchActivity change = next(record, FeeQuerySearchActivity.class);
        tapRow(search(change, (ListView) change.findViewById(R.id.listView), "春熙", 1), 0);
        // Picking a hospital finishes the search screen with a result. giveResult hands that
        // result to the records screen, which reloads for the new hospital and shows its name.
        assertTrue(change.isFinishing());
        giveResult(record, change);
        records(record, "全科门诊  周敏");
        assertTrue(find(decor(record), "春熙路社区卫生服务中心") != null);
    }
}
