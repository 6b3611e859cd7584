package com.dallavan.community.pub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.activity.account.LoginActivity;
import com.dallavan.community.pub.activity.MainTabActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Base of the app's tests: one backend stand-in per test class on a free loopback port, the app
 * pointed at it through the "httpapi.url" setting, and helpers that run the app's main looper
 * while its AsyncTasks talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("httpapi.url", "http://127.0.0.1:" + server.getPort() + "/api/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (10 s at most). A condition that throws (a view
     * still swapped out by a loading view, say) counts as not yet met.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException last = null;
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("condition not met in time", last);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the app's AsyncTasks have been idle for a while (10 s at most). */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no toast or a new one with this text shows. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Starts the activity and lets its first requests come back. */
    public static <T extends Activity> T start(Class<T> cls) throws Exception {
        return start(null, cls);
    }

    public static <T extends Activity> T start(Intent intent, Class<T> cls) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        checkBars(decor(activity));
        return activity;
    }

    /** Fails when a shown title bar is higher than one bar, which hides the screen's content below it. */
    public static void checkBars(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof BsoftActionBar) {
            assertTrue("title bar of " + v.getHeight() + " px hides the screen", v.getHeight() > 0 && v.getHeight() <= v.getMinimumHeight());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            checkBars(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Starts the activity that this one asked for last, checking its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
        return start(intent, cls);
    }

    /** Types the user's mobile and password into the login screen and waits for the main tabs. */
    public static MainTabActivity signIn(String mobile) throws Exception {
        return signIn(mobile, PASSWORD);
    }

    public static MainTabActivity signIn(String mobile, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login, MainTabActivity.class);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Signs in and opens the main tab with this id. */
    public static MainTabActivity tab(String mobile, int tabId) throws Exception {
        MainTabActivity main = signIn(mobile);
        main.findViewById(tabId).performClick();
        waitFor(() -> true);
        return main;
    }

    public static AppApplication app(Activity a) {
        return (AppApplication) a.getApplication();
    }

    /** The shown text view whose text is exactly this one, or null. */
    public static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Waits for the text under root, then taps it (or its nearest ancestor that takes taps). */
    public static void tap(View root, String text) throws Exception {
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitFor(() -> true);
    }

    public static void tap(Activity a, String text) throws Exception {
        tap(decor(a), text);
    }

    /** Rows of a list, its headers and footers left out. */
    public static int count(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Row i (after the headers) of a list as its adapter draws it. */
    public static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** Taps row i: the row's own click listener, or else the list's item listener. */
    public static void tapRow(ListView lv, int i) throws Exception {
        View v = row(lv, i);
        if (v.hasOnClickListeners()) v.performClick();
        else lv.performItemClick(v, i + lv.getHeaderViewsCount(), i);
        waitFor(() -> true);
    }

    /** Hands the result of a finished screen back to the one that started it. */
    public static void answer(Activity from, Activity to) throws Exception {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        waitFor(() -> true);
    }
}
