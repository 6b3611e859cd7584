/*
 * Tests two ways of leaving the account. First, a stale stored token makes tab3's load fail and
 * brings up an account dialog. Its button clears the login user and the index preference, finishes
 * the tabs and opens login, and after that a fresh MainTabActivity launch finishes at once and
 * opens login. Second, log out from settings finishes both screens and opens login, while the call
 * phone number is kept.
 */
package com.dallavan.community.pub.index;

import static org.junit.Assert.*;

import android.app.Dialog;

import com.app.tanklib.TPreferences;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.account.LoginActivity;
import com.dallavan.community.pub.activity.my.SettingActivity;
import com.dallavan.community.pub.fragment.index.MyFragment;

import org.junit.Test;

/** Leaving the account: the forced logout on an unknown token, and settings → log out. */
public class SignOutTest extends IndexCase {

    @Test
    public void unknownTokenForcesLogoutToLoginScreen() throws Exception {
        final MainTabActivity main = signIn(MOBILE);
        // Before the token is spoiled, a fresh launch stays open, so the later finishing launch is
        // caused by the logout.
        assertFalse("a stored user skips the login", start(MainTabActivity.class).isFinishing());
        // Overwrites the stored token so that the next load, triggered by tab3, is refused.
        TPreferences.getInstance().setStringData("token", "stale");
        main.findViewById(R.id.tab3).performClick();
        waitFor(() -> find(main.getWindow().getDecorView(), "加载失败，点击重试") != null);
        Dialog alert = dialog(main);
        assertEquals("账号验证失败，请重新登录!", text(alert.getWindow().getDecorView(), R.id.message));

        alert.findViewById(R.id.delect).performClick();
        // idle() runs before the checks, so the logout's queued work has taken effect.
        idle();
        assertNull(app(main).getLoginUser());
        assertNull(TPreferences.getInstance().getStringData("index"));
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        MainTabActivity launcher = start(MainTabActivity.class);
        assertTrue(launcher.isFinishing());
        opened(launcher, LoginActivity.class);
    }

    @Test
    public void settingsLogOutClosesTabsAndOpensLogin() throws Exception {
        MainTabActivity main = tab(MOBILE, R.id.tab4);
        page(main, MyFragment.class).findViewById(R.id.setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.logout).performClick();
        idle();
        assertNull(app(main).getLoginUser());
        // The call phone number outlives the logout, unlike the login user.
        assertEquals("4000000001", app(main).getCallPhone());
        next(setting, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
    }
}
