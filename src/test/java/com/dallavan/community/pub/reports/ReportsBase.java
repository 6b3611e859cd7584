package com.dallavan.community.pub.reports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.community.pub.AppTestCase;
import com.dallavan.community.pub.R;

import org.robolectric.shadows.ShadowActivity;

/** Helpers of the reports area: find and tap views by their text, list rows, action-bar buttons. */
abstract class ReportsBase extends AppTestCase {

    /** The first TextView under v showing exactly this text, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits for the text under root, then taps it (or its nearest ancestor that takes taps). */
    public static void tap(final View root, final String text) throws Exception {
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    public static void tap(Activity a, String text) throws Exception {
        tap(decor(a), text);
    }

    /** Taps the first icon or text button on the right of the action bar. */
    static void action(Activity a) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(0).performClick();
    }

    /** Taps tab i of the main screen and gives its page's view. */
    static View page(Activity main, int i) {
        main.findViewById(new int[]{R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4}[i]).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Hands the result the finished child set back to the parent that started it for a result. */
    static void giveResult(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child), p = shadowOf(parent);
        p.receiveResult(p.getNextStartedActivityForResult().intent, c.getResultCode(), c.getResultIntent());
    }

    static boolean shown(View v) {
        return v.getParent() != null && v.getVisibility() == View.VISIBLE;
    }
}
