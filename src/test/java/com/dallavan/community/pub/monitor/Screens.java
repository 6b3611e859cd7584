package com.dallavan.community.pub.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dallavan.community.pub.AppTestCase;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.fragment.index.MyFragment;

import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the monitor, news, family and profile tests. */
abstract class Screens extends AppTestCase {

    /** The view of the My tab's fragment. */
    static View myTab(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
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
}
