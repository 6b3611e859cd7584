/*
 * Drives the profile screen, reached from the My tab, through the same steps a user takes, using
 * the Screens helpers to type, click and catch dialogs. Each test opens the profile from a
 * main-tab activity and edits rows through the screens they open. It waits for each row to show
 * the saved value, then opens the profile again to check that the value came back from the server.
 * The last test holds background tasks in a list so the card binding can run before the profile
 * load, and checks that the late profile reply does not undo the count.
 */
package com.dallavan.community.pub.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.common.DicActivity;
import com.dallavan.community.pub.activity.my.info.MyCardActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoAddarssActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoSettingActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoSexActivity;
import com.dallavan.community.pub.activity.my.info.MyMobileBindActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** My tab → 完善信息: the profile from the server, each row edited, saved and shown. */
public class MyInfoTest extends Screens {

    /**
     * Clicking the info row starts the profile screen from the main activity, and next returns
     * that started screen. So each call yields a new profile screen that loads its data afresh,
     * which the reopen checks at the end of the tests rely on.
     */
    static MyInfoActivity open(MainTabActivity main) throws Exception {
        main.findViewById(R.id.info).performClick();
        return next(main, MyInfoActivity.class);
    }

    /** Row of MyInfoActivity → the screen it opens. */
    static <T extends Activity> T edit(MyInfoActivity info, int row, Class<T> cls) throws Exception {
        info.findViewById(row).performClick();
        return next(info, cls);
    }

    /** Types a value into the one-text screen, saves it and waits for the row to show it. */
    static void save(MyInfoActivity info, MyInfoSettingActivity set, String value, int row, String shown) throws Exception {
        // Returns only once the profile row shows the expected text. That text can differ from
        // what was typed, as with the id number, which is shown with its last four digits masked.
        type(set, R.id.et_value, value);
        click(set, "保存");
        waitFor(() -> shown.equals(text(info, row)));
    }

    /**
     * The date dialog's view holds three wheels, in the order year, month, day. The month wheel is
     * 1-based, so pickDate(1985, 5, 20) ends as 1985-05-20. dialog() waits for a dialog other than
     * the one it returned last.
     */
    static void pickDate(int year, int month, int day) throws Exception {
        AlertDialog d = dialog();
        ViewGroup wheels = (ViewGroup) shadowOf(d).getView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(year);
        ((NumberPicker) wheels.getChildAt(1)).setValue(month);
        ((NumberPicker) wheels.getChildAt(2)).setValue(day);
        // Confirming hands the picked date to the screen, which either saves it or refuses it with
        // a toast.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileRowsAreEditedSavedAndShown() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab4);
        final MyInfoActivity info = open(main);
        // The test waits on the card count before reading the other rows. The rows then show one
        // card, a mainland nationality and an id card whose number has its last four digits
        // masked.
        waitFor(() -> "已绑定1个".equals(text(info, R.id.text7)));
        assertEquals("中国大陆", text(info, R.id.text9));
        assertEquals("身份证", text(info, R.id.text10));
        assertEquals("51010419850315****", text(info, R.id.text2));
        assertEquals("男", text(info, R.id.text3));
        assertEquals("1985-03-15", text(info, R.id.text4));
        // Nationality and id number are locked here. Clicking either row only shows a refusal
        // toast and opens no screen.
        info.findViewById(R.id.layout9).performClick();
        assertEquals("国籍已选，不能修改!", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.layout2).performClick();
        assertEquals("证件号码已填，不能修改!", ShadowToast.getTextOfLatestToast());

        MyInfoSettingActivity name = edit(info, R.id.layout1, MyInfoSettingActivity.class);
        assertEquals("张三", text(name, R.id.et_value));
        // A name of a single space is refused like an empty one, and the name screen stays open
        // for the real save that follows.
        type(name, R.id.et_value, " ");
        click(name, "保存");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        save(info, name, "张三丰", R.id.text1, "张三丰");
        // The new name must also reach the name on the My tab's own view, not just the profile
        // row.
        waitFor(() -> "张三丰".equals(text(myTab(main), R.id.name)));

        MyInfoSexActivity sex = edit(info, R.id.layout3, MyInfoSexActivity.class);
        // Row 1 of the sex list is 女. Picking it saves at once, with no save button.
        tapRow((ListView) sex.findViewById(R.id.listView), 1);
        waitForToast("性别保存成功");
        assertEquals("女", text(info, R.id.text3));

        info.findViewById(R.id.layout4).performClick();
        // A date in next year is refused, and the shown birthday stays 1985-03-15.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
        waitForToast("选择的时间不能是超过今天");
        assertEquals("1985-03-15", text(info, R.id.text4));
        // Clearing shown lets dialog() accept the latest dialog even if it is the one just used,
        // since the refused date may leave that same dialog showing.
        shown = null;
        pickDate(1985, 5, 20);
        waitForToast("生日保存成功");
        assertEquals("1985-05-20", text(info, R.id.text4));

        // The mobile screen is assigned to a MyInfoSettingActivity, so the same typing and save
        // helpers apply. A number that another account already holds is refused first.
        MyInfoSettingActivity mobile = edit(info, R.id.layout5, MyMobileBindActivity.class);
        type(mobile, R.id.et_value, "13800000002");
        click(mobile, "保存");
        waitForToast("该手机号已被绑定");
        save(info, mobile, "13900000009", R.id.text5, "13900000009");

        MyInfoAddarssActivity address = edit(info, R.id.layout6, MyInfoAddarssActivity.class);
        // The region is picked through four list dialogs, for province, city, district and street,
        // each answered by item index. The region label joins the four names with nothing between
        // them.
        address.findViewById(R.id.lay_region).performClick();
        pick(0);
        pick(0);
        pick(1);
        pick(0);
        assertEquals("四川省成都市青羊区少城街道", text(address, R.id.tv_region));
        type(address, R.id.et_detail, "少城路8号");
        click(address, "保存");
        // The address row shows the region directly followed by the detail text.
        waitFor(() -> "四川省成都市青羊区少城街道少城路8号".equals(text(info, R.id.text6)));

        MyCardActivity cards = edit(info, R.id.layout7, MyCardActivity.class);
        final ListView list = (ListView) cards.findViewById(R.id.listView);
        // Binding with no card number is refused and nothing is added.
        assertEquals(1, list.getCount());
        cards.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        type(cards, R.id.et_no, "Y2024001");
        cards.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> "已绑定2个".equals(text(info, R.id.text7)));
        // The new card goes to the top of the list, so row 0 is Y2024001 and row 1 is the card
        // bound before.
        assertEquals("Y2024001", text(row(list, 0), android.R.id.text2));
        // A long click on row 1 asks to unbind the older card, and confirming drops the count back
        // to one.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已绑定1个".equals(text(info, R.id.text7)));

        // A fresh profile screen reloads everything from the server, so these checks prove each
        // edit was stored and not only drawn.
        final MyInfoActivity again = open(main);
        waitFor(() -> "四川省成都市青羊区少城街道少城路8号".equals(text(again, R.id.text6)));
        assertEquals("张三丰", text(again, R.id.text1));
        assertEquals("女", text(again, R.id.text3));
        assertEquals("1985-05-20", text(again, R.id.text4));
        assertEquals("13900000009", text(again, R.id.text5));
        assertEquals("已绑定1个", text(again, R.id.text7));
    }

    @Test
    public void newUserPicksNationalityAndIdNumberGivesSexAndBirthday() throws Exception {
        // This account has no nationality or id number yet, so the nationality row opens the
        // dictionary list instead of a refusal.
        MainTabActivity main = tab("13800000002", R.id.tab4);
        final MyInfoActivity info = open(main);
        DicActivity dic = edit(info, R.id.layout9, DicActivity.class);
        // Row 3 of the list sets a passport and marks the user foreign. Picking row 0 afterwards
        // switches the document back to the id card.
        tapRow((ListView) dic.findViewById(R.id.listView), 3);
        waitFor(() -> "护照".equals(text(info, R.id.text10)));
        assertEquals("外籍", text(info, R.id.text9));
        dic = edit(info, R.id.layout9, DicActivity.class);
        tapRow((ListView) dic.findViewById(R.id.listView), 0);
        waitFor(() -> "身份证".equals(text(info, R.id.text10)));

        final ViewGroup prompts = (ViewGroup) main.findViewById(R.id.messageLay);
        // The main screen lists four prompts to complete the profile, and saving the id number
        // removes one of them.
        waitFor(() -> prompts.getChildCount() == 4);
        MyInfoSettingActivity id = edit(info, R.id.layout2, MyInfoSettingActivity.class);
        // A ten-digit number fails the id format check.
        type(id, R.id.et_value, "1101011990");
        click(id, "保存");
        waitForToast("身份证号码格式不正确");
        // Sex and birthday are filled in from the saved number. Digits 7 to 14 give 1990-03-07,
        // and the 17th digit, 3, is odd, which the national id format reads as male.
        save(info, id, "110101199003070038", R.id.text2, "11010119900307****");
        assertEquals("男", text(info, R.id.text3));
        assertEquals("1990-03-07", text(info, R.id.text4));
        assertEquals(3, prompts.getChildCount());
        // Once saved, the id number row is locked the same way as in the first test.
        info.findViewById(R.id.layout2).performClick();
        assertEquals("证件号码已填，不能修改!", ShadowToast.getTextOfLatestToast());

        final MyInfoActivity again = open(main);
        waitFor(() -> "11010119900307****".equals(text(again, R.id.text2)));
        assertEquals("1990-03-07", text(again, R.id.text4));
    }

    @Test
    public void cardBoundBeforeTheProfileArrivesIsCounted() throws Exception {
        MainTabActivity main = tab("13800000002", R.id.tab4);
        List<Runnable> held = new ArrayList<>();
        // From here every AsyncTask is queued in held instead of run. The profile load and the
        // card binding therefore wait in the order they were started.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final MyInfoActivity info;
        try {
            info = open(main);
            MyCardActivity cards = edit(info, R.id.layout7, MyCardActivity.class);
            type(cards, R.id.et_no, "Y2024002");
            cards.findViewById(R.id.btn_bind).performClick();
        } finally {
            // Resetting in finally gives later tasks and tests the normal executor, even when
            // opening a screen fails.
            ShadowPausedAsyncTask.reset();
        }
        // the card is saved while the profile request still waits
        held.remove(held.size() - 1).run();
        // The last task queued is the binding, and running it first makes the count reach one
        // before the profile reply exists.
        waitFor(() -> "已绑定1个".equals(text(info, R.id.text7)));
        // The profile load and the other held tasks now finish late. After settle, the count must
        // still read one rather than whatever the older reply carried.
        held.forEach(Runnable::run);
        settle();
        assertEquals("已绑定1个", text(info, R.id.text7));
    }
}
