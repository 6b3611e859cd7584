package com.dallavan.community.pub.appoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.dallavan.community.pub.AppTestCase;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.base.BaseListActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.fragment.index.BaseFragment;
import com.dallavan.community.pub.fragment.index.HomeFragment;
import com.dallavan.community.pub.model.LoginUser;
import com.dallavan.community.pub.model.app.AppointNumList;
import com.dallavan.community.pub.model.app.AppointNumVo;

import java.util.ArrayList;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** Helpers of the booking tests: home tiles, taps by text, list rows, search boxes, dialogs, backend calls. */
abstract class AppointCase extends AppTestCase {
    static int patients;

    static <T extends Activity> T tile(MainTabActivity main, String label, Class<T> cls) throws Exception {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) tap(((BaseFragment) f).mainView.findViewById(R.id.appLayout), label);
        }
        return next(main, cls);
    }

    static String texts(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(text(root, id));
        return b.toString();
    }

    static void answerDialog(String message, String button) throws Exception {
        waitFor(() -> find(dialogView(), message) != null);
        tap(dialogView(), button);
    }

    /** A list of the screen; a BaseListActivity's own list even while a loading panel stands in its place. */
    static ListView list(Activity a, int id) {
        return a instanceof BaseListActivity && id == R.id.listView ? ((BaseListActivity) a).listView : (ListView) a.findViewById(id);
    }

    /** Pulls a BaseListActivity's list down to reload it and lets the reload come back. */
    static void pull(Activity a) throws Exception {
        PtrFrameLayout frame = a.findViewById(R.id.ptrFrameLayout);
        frame.setLoadingMinTime(0);
        frame.setDurationToCloseHeader(0);
        frame.autoRefresh();
        settle();
    }

    static void waitRows(ListView lv, int n) throws Exception {
        waitFor(() -> count(lv) == n);
    }

    static void opened(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the search box from the action bar and searches for the text; gives the result list. */
    static ListView search(Activity a, String q) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(0).performClick();
        ViewGroup box = (ViewGroup) a.findViewById(R.id.searchbox);
        EditText edit = (EditText) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        edit.setText(q);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (ListView) box.getChildAt(1);
    }

    /** Calls the backend through the app's HttpApi as the signed-in user, with these name/value pairs. */
    @SuppressWarnings("unchecked")
    static <T> ResultModel<T> call(Activity a, boolean array, Class<?> cls, String path, String... kv) {
        LoginUser u = app(a).getLoginUser();
        BsoftNameValuePair[] pairs = new BsoftNameValuePair[kv.length / 2 + 2];
        for (int i = 0; i < kv.length; i += 2) pairs[i / 2] = new BsoftNameValuePair(kv[i], kv[i + 1]);
        pairs[pairs.length - 2] = new BsoftNameValuePair("id", u.id);
        pairs[pairs.length - 1] = new BsoftNameValuePair("sn", u.sn);
        return array ? HttpApi.getInstance().parserArray(cls, path, pairs) : HttpApi.getInstance().parserData(cls, path, pairs);
    }

    static ArrayList<AppointNumList> days(Activity a, String did) {
        return AppointCase.<ArrayList<AppointNumList>>call(a, true, AppointNumList.class, "auth/appoint/pub/listbydoctornew", "did", did).list;
    }

    /** Books up to n open slots of the doctor for the signed-in user, each for another patient. */
    static int book(Activity a, String did, int n) {
        int done = 0;
        for (AppointNumList day : days(a, did)) {
            for (AppointNumVo slot : day.list) {
                for (int k = 0; k < slot.availablecount && done < n; k++, done++, patients++) {
                    ResultModel<NullModel> r = call(a, false, NullModel.class, "auth/appoint/pub/submit",
                            "numberid", slot.reservenum, "idcard", "P" + patients, "relaname", "病人" + patients);
                    assertEquals(r.message, 1, r.statue);
                }
            }
        }
        return done;
    }
}
