package com.dallavan.community.pub.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.dallavan.community.pub.*;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.fragment.index.BaseFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.shadows.*;

/** Helpers of the index tests: tabs, taps by label, started screens, pulls and dialogs. */
abstract class IndexCase extends AppTestCase {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends BaseFragment> T frag(MainTabActivity main, Class<T> cls) {
        for (Object f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getName());
    }

    static View page(MainTabActivity main, Class<? extends BaseFragment> cls) {
        return frag(main, cls).mainView;
    }

    /** The text view under root that shows exactly this text, or null. */
    public static TextView find(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString().trim())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView v = find(((ViewGroup) root).getChildAt(i), label);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the view showing the label, or its nearest parent that takes taps. */
    public static void tap(View root, String label) {
        View v = find(root, label);
        assertNotNull(label, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The intent of the screen that from asked for last, checked for its class. */
    static Intent opened(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started instead of " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps each label in turn: it opens the screen of the class after it, or a null says 功能暂未开通. */
    static void tiles(Activity from, View root, Object... labelsAndScreens) {
        for (int i = 0; i < labelsAndScreens.length; i += 2) {
            ShadowToast.reset();
            tap(root, (String) labelsAndScreens[i]);
            if (labelsAndScreens[i + 1] != null) {
                opened(from, (Class<?>) labelsAndScreens[i + 1]);
            } else {
                assertEquals("功能暂未开通...", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(from).getNextStartedActivity());
            }
        }
    }

    /** Drags a finger down the view from its top. The clock stands still, so the frame may not animate. */
    static void pull(View v) {
        if (v instanceof PtrFrameLayout) {
            ((PtrFrameLayout) v).setDurationToClose(0);
            ((PtrFrameLayout) v).setDurationToCloseHeader(0);
        }
        for (int y = 0; y <= 900; y += 30) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 900 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 50, 5 + y, 0));
        }
        idle();
    }

    /** The dialog on screen that this activity opened last. */
    static Dialog dialog(Activity owner) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != owner && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == owner) found = d;
        }
        assertNotNull("no dialog", found);
        return found;
    }
}
