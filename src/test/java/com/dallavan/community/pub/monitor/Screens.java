package com.dallavan.community.pub.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.community.pub.AppTestCase;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.fragment.index.MyFragment;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Helpers of the monitor, news, family and profile tests. */
abstract class Screens extends AppTestCase {

    /** Signs in and opens the main tab with this id. */
    static MainTabActivity tab(String mobile, int tabId) throws Exception {
        MainTabActivity main = signIn(mobile);
        main.findViewById(tabId).performClick();
        return main;
    }

    /** The view of the My tab's fragment. */
    static View myTab(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The shown view whose text is exactly this one (an action-bar button, a list text...), or null. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) return v;
        }
        return null;
    }

    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
    }

    static AlertDialog shown;

    /** Waits for a new dialog to show and returns it. */
    static AlertDialog dialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != shown);
        return shown = ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a new list dialog and taps its item i. */
    static void pick(int i) throws Exception {
        shadowOf(dialog()).clickOnItem(i);
    }

    /** Row i of a list as its adapter makes it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps row i of a list with an item listener. */
    static void tapItem(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
    }
}
