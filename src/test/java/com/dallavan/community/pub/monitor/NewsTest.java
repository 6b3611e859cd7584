/*
 * Exercises the health news screen opened from the health tab: its column tabs, each column's
 * article list, opening an article in the web screen, pull-to-refresh and the column chooser. The
 * helpers wait on what the screen shows, namely the tab count and a page's rows, because both
 * arrive from the server after the screen starts. pull fakes a finger drag so the refresh goes
 * through the layout's own touch handling.
 */
package com.dallavan.community.pub.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.WebActivity;
import com.dallavan.community.pub.activity.app.news.NewsActivity;
import com.dallavan.community.pub.activity.app.news.NewsPagerAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Health tab → 健康资讯: column tabs, each column's list, refresh, article page, choosing columns. */
public class NewsTest extends Screens {

    /**
     * The caller passes the tab count it expects, so open returns only after the column list has
     * arrived. For example, it waits for 4 columns before any change and 2 after the chooser kept
     * one.
     */
    static NewsActivity open(MainTabActivity main, final int tabs) throws Exception {
        main.findViewById(R.id.lay_jkzx).performClick();
        final NewsActivity news = next(main, NewsActivity.class);
        waitFor(() -> tabs(news).getTabCount() == tabs);
        return news;
    }

    static TabLayout tabs(NewsActivity news) {
        return (TabLayout) news.findViewById(R.id.tab_layout);
    }

    /** The list of page i, once its fragment has shown rows. */
    static ListView list(NewsActivity news, int i) throws Exception {
        ViewPager pager = (ViewPager) news.findViewById(R.id.info_viewpager);
        // getItem is taken to hand back the fragment the pager shows. The wait covers both its
        // view being created and its list filling.
        final Fragment page = ((NewsPagerAdapter) pager.getAdapter()).getItem(i);
        waitFor(() -> page.getView() != null && ((ListView) page.getView().findViewById(R.id.listView)).getCount() > 0);
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    /** Drags the list down by hand, as a user pulls to refresh. */
    static void pull(PtrFrameLayout v) {
        // Zero-length header animations: the test's frozen clock would never end them.
        v.setDurationToClose(0);
        v.setDurationToCloseHeader(0);
        // All events share one timestamp, so the drag is judged by distance alone: down at y 5,
        // then 39 moves from 25 to 785 in steps of 20, then up at 800.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 800; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 800, 0));
    }

    static String row(ListView list, int i, int id) {
        return text(row(list, i), id);
    }

    @Test
    public void columnsListsArticlesAndChosenColumns() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab2);
        final NewsActivity news = open(main, 4);
        assertEquals("推荐", tabs(news).getTabAt(0).getText());
        assertEquals("母婴健康", tabs(news).getTabAt(3).getText());
        final ListView all = list(news, 0);
        assertEquals(5, all.getCount());
        assertEquals("春季养生小贴士", row(all, 0, R.id.title));
        assertEquals("35", row(all, 0, R.id.count));

        // Tapping an article starts the web screen with the article's detail url and raises the
        // shown read count from 35 to 36 locally. The pull then reloads the list, and the server's
        // 35 returns.
        row(all, 0).performClick();
        Intent web = shadowOf(news).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("资讯详情", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/view/newdetail/101"));
        assertEquals("36", row(all, 0, R.id.count));
        pull((PtrFrameLayout) all.getParent());
        waitFor(() -> "35".equals(row(all, 0, R.id.count)));

        tabs(news).getTabAt(2).select();
        // Selecting tab 2 makes the chronic disease column load its own two articles.
        ListView chronic = list(news, 2);
        assertEquals(2, chronic.getCount());
        assertEquals("高血压患者的日常管理", row(chronic, 0, R.id.title));

        news.findViewById(R.id.add).performClick();
        GridView grid = (GridView) news.findViewById(R.id.gridView);
        assertEquals(3, grid.getCount());
        // Clicking each of the three columns leaves none chosen, so completing is refused.
        // Choosing item 1 again then lets the choice save.
        for (int i = 0; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        news.findViewById(R.id.complete).performClick();
        assertEquals("你还未选择", ShadowToast.getTextOfLatestToast());
        grid.getAdapter().getView(1, null, grid).performClick();
        news.findViewById(R.id.complete).performClick();
        waitForToast("设置成功");
        // Tab 0 stays and only the chosen column follows it, so two tabs remain and page 1 now
        // lists the chronic articles.
        assertEquals(2, tabs(news).getTabCount());
        assertEquals("慢病管理", tabs(news).getTabAt(1).getText());
        assertEquals(View.GONE, news.findViewById(R.id.dialogLay).getVisibility());
        assertEquals("高血压患者的日常管理", row(list(news, 1), 0, R.id.title));

        // Reopening shows the same two tabs, so the choice outlives the screen.
        NewsActivity again = open(main, 2);
        assertEquals("慢病管理", tabs(again).getTabAt(1).getText());
    }
}
