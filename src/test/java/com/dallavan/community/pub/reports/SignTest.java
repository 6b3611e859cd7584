/*
 * Drives the sign-in-and-take-number flow end to end under Robolectric. Each test fakes a network
 * location fix with at(), signs in, opens the see-a-doctor tab and follows the screens the app
 * starts, checking what each one shows. The first test stands near the hospital, finds it through
 * the search screen, signs a ticket in, then checks the register list and the pay screen. The
 * second starts about 2 km away, where signing is refused, then moves and switches hospital
 * through the change screen. That screen's result is handed back with giveResult, since
 * Robolectric does not pass it to the parent on its own.
 */
package com.dallavan.community.pub.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.sign.PMPayActivity;
import com.dallavan.community.pub.activity.app.sign.PMSelectHospitalActivity;
import com.dallavan.community.pub.activity.app.sign.SignHosSearchActivity;
import com.dallavan.community.pub.activity.app.sign.SignRegisterListActivity;
import com.dallavan.community.pub.activity.app.sign.SignTakeNumberActivity;
import com.dallavan.community.pub.model.app.signmark.SignOrderListVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 签到取号 on the see-a-doctor tab: pick a hospital, sign a ticket in within 1 km, its register list, the pay screen. */
public class SignTest extends ReportsBase {

    /**
     * Sets the position that a screen opened after this call will see. It grants both location
     * permissions so the app's permission checks pass, then sets the network provider's last known
     * fix; it starts no location updates.
     */
    static void at(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /**
     * Waits until the list holds exactly one ticket row whose doctor name matches, because the
     * rows load in the background and reading the list earlier could see it empty. After a
     * hospital change, waiting for the new doctor also proves that the list was reloaded.
     */
    static ListView tickets(final SignTakeNumberActivity take, final String doctor) throws Exception {
        final ListView lv = (ListView) take.findViewById(R.id.lv_listview);
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.tv_doc_name).equals(doctor));
        return lv;
    }

    @Test
    public void nearTheHospitalATicketIsSignedInAndShowsItsRegisterAndPay() throws Exception {
        // This point lies within the 1 km sign-in radius of the hospital picked below, so the
        // distance prompt must stay hidden.
        at(30.6610, 104.0840);
        MainTabActivity main = signIn(MOBILE);
        tap(page(main, 1), "签到取号");
        PMSelectHospitalActivity select = next(main, PMSelectHospitalActivity.class);
        // Waits for all four hospitals to load before opening the search screen through the action
        // bar's right-hand button.
        waitFor(() -> count(select.listView) == 4);
        action(select);
        final SignHosSearchActivity search = next(select, SignHosSearchActivity.class);
        EditText edit = (EditText) search.findViewById(R.id.edt_search);
        ListView found = (ListView) search.findViewById(R.id.listView);
        edit.setText("眼科");
        // The text 眼科 matches no hospital, so the empty hint appears. Tapping the hint removes it
        // at once, and the next wait shows that it returns for the same unmatched text.
        waitFor(() -> find(decor(search), "未搜索到相关医院") != null);
        tap(search, "未搜索到相关医院");
        assertEquals(null, find(decor(search), "未搜索到相关医院"));
        waitFor(() -> find(decor(search), "未搜索到相关医院") != null);
        edit.setText("第一");
        // shown() requires the result list to be attached and visible, not just filled, before its
        // single row is tapped.
        waitFor(() -> shown(found) && count(found) == 1);
        tapRow(found, 0);

        final SignTakeNumberActivity take = next(search, SignTakeNumberActivity.class);
        assertEquals("成都市第一人民医院", text(decor(take), R.id.tv_hospital_name));
        final ListView lv = tickets(take, "李明");
        // Signing is tried only after the row's model has isIn set and the distance prompt is
        // hidden.
        waitFor(() -> ((SignOrderListVo) lv.getAdapter().getItem(0)).isIn);
        assertEquals(View.GONE, take.findViewById(R.id.ll_distance_prompt).getVisibility());
        row(lv, 0).findViewById(R.id.tv_sign).performClick();
        waitForToast("签到成功");
        final SignRegisterListActivity register = next(take, SignRegisterListActivity.class);
        waitFor(() -> text(decor(register), R.id.tv_queue_num).equals("12"));
        View r = decor(register);
        assertEquals("心血管内科", text(r, R.id.tv_department));
        assertEquals("门诊二楼心内科诊区", text(r, R.id.tv_room));
        assertEquals("男", text(r, R.id.tv_sex));
        assertTrue(text(r, R.id.tv_age).matches("[1-9]\\d"));
        assertEquals("20.00", text(r, R.id.tv_medicine));
        assertEquals("5.00", text(r, R.id.tv_take_num));
        assertEquals(2, count((ListView) register.findViewById(R.id.lv_listview)));
        // The take-number screen's row is still live after the register screen opens. Signing the
        // same ticket a second time is refused with a toast saying it is already signed in.
        row(lv, 0).findViewById(R.id.tv_sign).performClick();
        waitForToast("该挂号单已签到");

        row(lv, 0).findViewById(R.id.tv_pay).performClick();
        final PMPayActivity pay = next(take, PMPayActivity.class);
        waitFor(() -> text(decor(pay), R.id.tv_total_money).equals("111.50"));
        assertEquals("66.90", text(decor(pay), R.id.tv_overall_pay));
        assertEquals("24.60", text(decor(pay), R.id.tv_money));
        // Tapping the WeChat row ticks its box and leaves the Alipay box unticked.
        pay.findViewById(R.id.rl_weixin).performClick();
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_weixin)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_alipay)).isChecked());
    }

    @Test
    public void fromAfarNoSignInThenLastHospitalFirstAndChangeIt() throws Exception {
        // This point is over 2 km from the first hospital, as the toast pattern below expects: the
        // distance is shown with two decimals, followed by a line stating the 1 km rule.
        at(30.6702, 104.0551);
        MainTabActivity main = signIn(MOBILE);
        View seeDoc = page(main, 1);
        tap(seeDoc, "签到取号");
        PMSelectHospitalActivity select = next(main, PMSelectHospitalActivity.class);
        waitFor(() -> count(select.listView) == 4);
        // Row 0 is 成都市第一人民医院, the same first row that the change screen lists later.
        tapRow(select.listView, 0);
        final SignTakeNumberActivity far = next(select, SignTakeNumberActivity.class);
        ListView lv = tickets(far, "李明");
        waitFor(() -> far.findViewById(R.id.ll_distance_prompt).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("到医院2\\.\\d\\d千米\n只有在医院方圆1千米内才可以签到"));
        row(lv, 0).findViewById(R.id.tv_sign).performClick();
        // When the user is too far away, tapping sign gives only the rule line, without the
        // distance.
        assertEquals("只有在医院方圆1千米内才可以签到", ShadowToast.getTextOfLatestToast());

        // 1.34 km from the first hospital, 0.77 km from the other: measured anew after a change
        at(30.6506, 104.0755);
        // The second visit goes straight from main to the take-number screen with the last
        // hospital, skipping the selection screen.
        tap(seeDoc, "签到取号");
        SignTakeNumberActivity take = next(main, SignTakeNumberActivity.class);
        tickets(take, "李明");
        waitFor(() -> take.findViewById(R.id.ll_distance_prompt).getVisibility() == View.VISIBLE);
        take.findViewById(R.id.rl_hos_name).performClick();
        final PMSelectHospitalActivity change = next(take, PMSelectHospitalActivity.class);
        waitFor(() -> count(change.listView) == 4);
        assertEquals("成都市第一人民医院", text(row(change.listView, 0), R.id.tv_name));
        assertEquals("春熙路社区卫生服务中心", text(row(change.listView, 3), R.id.tv_name));
        tapRow(change.listView, 3);
        // Tapping row 3 sets the change screen's result. giveResult delivers it to the take-number
        // screen, which then shows the new hospital and loads that hospital's ticket.
        giveResult(take, change);
        assertEquals("春熙路社区卫生服务中心", text(decor(take), R.id.tv_hospital_name));
        tickets(take, "周敏");
        // The new hospital is 0.77 km away, inside the radius, so the prompt disappears.
        waitFor(() -> take.findViewById(R.id.ll_distance_prompt).getVisibility() == View.GONE);
    }
}
