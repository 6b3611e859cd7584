/*
 * Tests the messages tab: each kind's unread badge and the total on the tab, opening a kind,
 * reading a kind elsewhere and pulling to refresh, and a failed load with retry and an empty list.
 * rows flattens the list and the tab badge into one string, so each state is checked with a single
 * comparison.
 */
package com.dallavan.community.pub.index;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.*;

import com.app.tanklib.http.BsoftNameValuePair;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.message.MessageDetailActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.fragment.index.MessageFragment;
import com.dallavan.community.pub.model.*;

import in.srain.cube.views.ptr.header.StoreHouseHeader;

import org.junit.Test;

import java.lang.reflect.Field;

/** Messages tab: kinds with unread counts and the tab badge, a kind's messages, pull, empty, failure. */
public class MessageTest extends IndexCase {

    /** Each kind as "name count" (count "-" when its badge is hidden), then the tab badge. */
    static String rows(MainTabActivity main) {
        ListView list = (ListView) page(main, MessageFragment.class).findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        // Footer rows are left out, so only message kinds are listed.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(text(row, R.id.name)).append(' ').append(badge(row.findViewById(R.id.count))).append(", ");
        }
        // The tab badge on the main screen comes last.
        return sb.append(badge(main.findViewById(R.id.tipsView))).toString();
    }

    static String badge(View tips) {
        return tips.getVisibility() == View.VISIBLE ? ((TextView) tips).getText().toString() : "-";
    }

    /** Another device of the user reads the messages of a kind. */
    static void readElsewhere(Activity a, int kinds) {
        LoginUser u = app(a).getLoginUser();
        // The read request is expected to answer with status 1.
        assertEquals(1, HttpApi.getInstance().parserArray(Message.class, "auth/msg/detail", new BsoftNameValuePair("kinds",
                "" + kinds), new BsoftNameValuePair("id", u.id), new BsoftNameValuePair("sn", u.sn)).statue);
    }

    @Test
    public void kindsShowUnreadCountsAndOpenTheirMessages() throws Exception {
        final MainTabActivity main = tab(MOBILE, R.id.tab3);
        waitFor(() -> rows(main).length() > 1);
        // Three kinds have one unread each, so the tab shows 3.
        assertEquals("预约消息 1, 报告消息 1, 咨询消息 1, 系统消息 -, 3", rows(main));

        ListView list = (ListView) page(main, MessageFragment.class).findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        final MessageDetailActivity detail = next(main, MessageDetailActivity.class);
        waitFor(() -> detail.listView.getAdapter().getCount() == 1);
        assertEquals("预约消息", ((Message) detail.getIntent().getSerializableExtra("vo")).name);
        assertEquals("就诊完成", text(detail.listView.getAdapter().getView(0, null, detail.listView), R.id.title));
        // The header's bar items keep their paint in a private field, which is read by reflection
        // to check that the pull header is gray.
        Field paint = Class.forName("in.srain.cube.views.ptr.header.StoreHouseBarItem").getDeclaredField("mPaint");
        paint.setAccessible(true);
        assertEquals("pull header in gray", detail.getResources().getColor(R.color.gray),
                ((Paint) paint.get(((StoreHouseHeader) detail.frame.getHeaderView()).mItemList.get(0))).getColor());
        // Opening a kind clears its badge, and the tab total drops to 2.
        waitFor(() -> rows(main).equals("预约消息 -, 报告消息 1, 咨询消息 1, 系统消息 -, 2"));

        readElsewhere(main, 4);
        pull(page(main, MessageFragment.class).findViewById(R.id.ptrFrameLayout));
        // Another device's read shows up only after the pull, leaving a total of 1.
        waitFor(() -> rows(main).equals("预约消息 -, 报告消息 -, 咨询消息 1, 系统消息 -, 1"));
    }

    @Test
    public void failedLoadRetriesAndEmptyListSaysSo() throws Exception {
        final MainTabActivity main = signIn(MOBILE);
        String url = HttpApi.url;
        // Nothing listens on port 1 of the local host, so the load fails.
        HttpApi.url = "http://127.0.0.1:1/api/";
        try {
            main.findViewById(R.id.tab3).performClick();
            waitFor(() -> find(page(main, MessageFragment.class), "加载失败，点击重试") != null);
        } finally {
            // The address is restored in finally, so the retry and later tests reach the server
            // even if the wait fails.
            HttpApi.url = url;
        }
        tap(page(main, MessageFragment.class), "重试");
        // With the address back, retrying loads the kinds and the tab total of 3.
        waitFor(() -> rows(main).endsWith(", 3"));

        final MainTabActivity other = tab("13800000003", R.id.tab3);
        // This user has no kinds, so the list shows its empty text and, with the tab badge hidden,
        // rows gives only "-".
        waitFor(() -> find(page(other, MessageFragment.class), "暂无数据") != null && rows(other).equals("-"));
    }
}
