/*
 * Covers the family-doctor screens: the signed doctor's page with its two service groups, signing
 * a family member from the home tab, and a member with no signing on record. Signing fills the
 * form one field at a time: sex picker, birthday dialog, address picker, mobile and doctor list.
 * After each field, submit is checked to name the next missing one. A doctor found by search who
 * does not serve the chosen street is refused, while one taken from the street list is accepted.
 * Tapping the same member again then shows the saved signing as a read-only form.
 */
package com.dallavan.community.pub.consult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.dallavan.community.pub.*;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.familydoc.*;
import com.dallavan.community.pub.activity.my.info.*;
import com.dallavan.community.pub.model.my.MyFamilyVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** My family doctor, and signing a family member with a family doctor. */
public class FamilyDocTest extends ConsultCase {

    @Test
    public void myFamilyDoctorAndItsServices() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab1);
        // The doctor entry is tapped only after the application has a family doctor stored.
        waitFor(() -> ((AppApplication) main.getApplication()).getFamilyDoc() != null);
        main.findViewById(R.id.lay_my_doc).performClick();
        FamilyDocDetailActivity doc = next(main, FamilyDocDetailActivity.class);
        // The expiry line becoming visible marks that the doctor detail has loaded.
        waitFor(() -> doc.findViewById(R.id.expiredate).isShown());
        assertEquals("周敏", text(doc, R.id.name));
        assertEquals("春熙路社区卫生服务中心", text(doc, R.id.orgname));
        assertEquals("已签121人", text(doc, R.id.signcount));
        assertTrue(text(doc, R.id.expiredate).startsWith("服务到期时间：20"));
        assertTrue(doc.findViewById(R.id.image1).isShown() && doc.findViewById(R.id.image2).isShown());
        // Each of the two service groups lists two items.
        assertEquals(2, ((LinearLayout) doc.findViewById(R.id.serviceitemShowLayout)).getChildCount());
        assertEquals(2, ((LinearLayout) doc.findViewById(R.id.serviceitemShowLayout2)).getChildCount());
        // A first tap on the second group's header folds it, and a second tap unfolds it so its
        // item can be tapped.
        doc.findViewById(R.id.serviceitemLayout2).performClick();
        assertFalse(doc.findViewById(R.id.serviceitemShowLayout2).isShown());
        doc.findViewById(R.id.serviceitemLayout2).performClick();
        tap(doc.findViewById(R.id.serviceitemShowLayout2), "中医理疗");
        FamilyDocSericeItemActivity item = next(doc, FamilyDocSericeItemActivity.class);
        // The item screen shows the charge kind, a blank line, then the description.
        assertEquals("收费服务\n\n提供针灸、推拿等中医适宜技术服务。", text(item, R.id.text));
    }

    /** Taps a family member and waits for the screen it opens. */
    static FamilyDocSignActivity member(FamilyDocSelectPeopleActivity people, String name) throws Exception {
        ListView members = rows(people, R.id.listView);
        tapRow(members, rowOf(members, android.R.id.text1, name));
        // next is called only once the people screen has asked to start a screen.
        waitFor(() -> shadowOf(people).peekNextStartedActivity() != null);
        return next(people, FamilyDocSignActivity.class);
    }

    /** Opens the list of the doctors of the form's street. */
    static FamilyDocListActivity doctors(FamilyDocSignActivity form) throws Exception {
        form.findViewById(R.id.doclistLayout).performClick();
        FamilyDocListActivity docs = next(form, FamilyDocListActivity.class);
        // The list is fetched before returning, so callers get a doctor list that is already
        // filled.
        rows(docs, R.id.listView);
        return docs;
    }

    @Test
    public void signAMemberThenViewTheSigning() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab1);
        main.findViewById(R.id.lay_sign).performClick();
        FamilyDocSelectPeopleActivity people = next(main, FamilyDocSelectPeopleActivity.class);
        FamilyDocSignActivity form = member(people, "张小明");
        // These fields come filled from the member's record.
        assertEquals("51010420210601001X", text(form, R.id.idcard));
        assertEquals("男", text(form, R.id.sex));
        assertEquals("13800000001", text(form, R.id.mobile));
        // With no address chosen, both submit and the doctor list refuse with the same toast, so
        // the address has to be picked first.
        toast(form, R.id.submit, "请选择地址");
        toast(form, R.id.doclistLayout, "请选择地址");

        form.findViewById(R.id.sexLayout).performClick();
        MyInfoSexActivity sex = next(form, MyInfoSexActivity.class);
        // Row 1 of the sex list gives 女.
        tapRow(sex.findViewById(R.id.listView), 1);
        answer(form, sex);
        assertEquals("女", text(form, R.id.sex));

        String born = text(form, R.id.birthday);
        form.findViewById(R.id.birthdayLayout).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The year wheel is the first child of the date dialog's view.
        NumberPicker year = (NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        // Five years past the shown year lies in the future, so confirming only toasts and the old
        // birthday stays.
        year.setValue(year.getValue() + 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("选择的时间不能是超过今天");
        assertEquals(born, text(form, R.id.birthday));
        // The same dialog is still usable, and moving six back lands one year before the original;
        // only the first four characters, the year, are compared.
        year.setValue(year.getValue() - 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending main-thread work is run so the confirmed date reaches the field.
        shadowOf(Looper.getMainLooper()).idle();
        String birthday = text(form, R.id.birthday);
        assertEquals(Integer.parseInt(born.substring(0, 4)) - 1, Integer.parseInt(birthday.substring(0, 4)));

        form.findViewById(R.id.addressLayout).performClick();
        MyInfoAddarssActivity address = next(form, MyInfoAddarssActivity.class);
        address.findViewById(R.id.lay_region).performClick();
        // The region is picked one level at a time, from province down to street, and the form
        // then joins the levels with the detail text.
        for (String place : new String[]{"四川省", "成都市", "锦江区", "春熙路街道"}) pick(place);
        ((EditText) address.findViewById(R.id.et_detail)).setText("红星路1号");
        tap(address, "保存");
        answer(form, address);
        assertEquals("四川省成都市锦江区春熙路街道红星路1号", text(form, R.id.address));

        ((EditText) form.findViewById(R.id.mobile)).setText("");
        // With the mobile cleared, submit asks for it; once a mobile is back, submit asks for the
        // doctor, which is the last missing field.
        toast(form, R.id.submit, "请输入手机号码");
        ((EditText) form.findViewById(R.id.mobile)).setText("13900000009");
        toast(form, R.id.submit, "请选择签约医生");

        // a doctor found by name who does not serve the street is refused
        FamilyDocListActivity docs = doctors(form);
        // The street's own list holds three doctors.
        assertEquals(3, rows(docs, R.id.listView).getAdapter().getCount());
        action(docs, 0);
        ViewGroup box = docs.findViewById(R.id.searchbox);
        // After the first action opens search, the search box holds its text field inside its
        // first child and the result list as its second child.
        EditText term = (EditText) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        term.setText("陈静");
        // The search is fired as the keyboard's search key would fire it.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) box.getChildAt(1);
        waitFor(() -> found.getAdapter().getCount() > 0);
        tapRow(found, 0);
        answer(form, docs);
        assertEquals("陈静", text(form, R.id.doclist));
        form.findViewById(R.id.submit).performClick();
        // The searched doctor fills the form, but the signing is refused.
        waitForToast("签约失败");

        docs = doctors(form);
        ListView list = rows(docs, R.id.listView);
        // A doctor picked from the street's own list is accepted.
        tapRow(list, rowOf(list, R.id.name, "孙丽"));
        answer(form, docs);
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> find(dialogView(), "申请提交成功!") != null);
        tap(dialogView(), "确定");
        // Confirming the success dialog leaves RESULT_OK on the form.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Tapping the same member again now opens the saved signing: submit is hidden and each
        // changed field reads as saved.
        FamilyDocSignActivity view = member(people, "张小明");
        waitFor(() -> "孙丽".equals(text(view, R.id.doclist)));
        assertFalse(view.findViewById(R.id.submit).isShown());
        assertEquals("四川省成都市锦江区春熙路街道红星路1号", text(view, R.id.address));
        assertEquals("13900000009", text(view, R.id.mobile));
        assertEquals("女", text(view, R.id.sex));
        assertEquals(birthday, text(view, R.id.birthday));
    }

    @Test
    public void memberWithoutMobileOrSigning() throws Exception {
        signIn(MOBILE);
        MyFamilyVo vo = new MyFamilyVo();
        vo.realname = "王五";
        vo.idcard = "510104199001010011";
        // The member built here has only a name and an ID card, and the form is started with it
        // and flag true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyDocSignActivity.class)
                .putExtra("vo", vo).putExtra("flag", true);
        FamilyDocSignActivity form = start(intent, FamilyDocSignActivity.class);
        assertEquals("", text(form, R.id.mobile));
        // Without a mobile the field stays empty, and the form toasts that there is no signing
        // information.
        waitForToast("无签约信息");
    }
}
