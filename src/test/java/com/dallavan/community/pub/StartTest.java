/*
 * Runs the first launch against the test backend. The launcher finishes and hands over to the
 * login screen. Empty fields are refused locally and a wrong password is refused by the server. A
 * correct sign-in then reaches the main tabs and their home prompts.
 */
package com.dallavan.community.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.account.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher → login screen → refusals → sign-in → main tabs with the home prompts. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherSignsInAndShowsHomePrompts() throws Exception {
        MainTabActivity launcher = start(MainTabActivity.class);
        assertTrue(launcher.isFinishing());
        final LoginActivity login = next(launcher, LoginActivity.class);

        login.findViewById(R.id.login).performClick();
        // The toast is read straight after the click, without running the looper, so the
        // empty-field checks must happen synchronously in the click handler.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.mobile)).setText(MOBILE);
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password needs a server reply, so the looper must run until the toast arrives.
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // A refused sign-in must neither close the screen nor start another one.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        final MainTabActivity main = signIn(MOBILE);
        final ViewGroup prompts = (ViewGroup) main.findViewById(R.id.messageLay);
        // Prompts are filled in after their own request, so wait until messageLay gets its first
        // child.
        waitFor(() -> prompts.getChildCount() > 0);
        assertEquals("张三", ((AppApplication) main.getApplication()).getLoginUser().realname);
    }
}
