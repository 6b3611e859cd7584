/*
 * Tests the home tab: the prompt rows of a signed-in user, the six service tiles, the reminder
 * entry and the banner. Each prompt opens its own screen, and finishing its task removes that row.
 * Prompts whose messages are read through the API outside the open screen go away only when the
 * main screen is started again. The tests count and tap rows inside the home fragment's message
 * layout.
 */
package com.dallavan.community.pub.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.*;
import com.dallavan.community.pub.activity.app.news.NewsActivity;
import com.dallavan.community.pub.activity.app.remind.RemindActivity;
import com.dallavan.community.pub.activity.app.report.ReportActivity;
import com.dallavan.community.pub.activity.app.seek.SeekActivity;
import com.dallavan.community.pub.activity.message.MessageDetailActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.activity.my.record.*;
import com.dallavan.community.pub.fragment.index.HomeFragment;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.Message;

import org.junit.Test;

import java.time.Duration;

/** Home tab: the prompts of auth/index/load and their screens, the six tiles, the banner, 提醒. */
public class HomeTest extends IndexCase {
    /**
     * Prompt texts are matched exactly, and RECORD is also used to check that its row has gone.
     */
    static final String AVATAR = "上传您的头像，让家庭医生更好地认识您";
    static final String RECORD = "添加您的就诊记录，建立个人健康档案";

    @Test
    public void promptsOpenTheirScreensAndGoWhenDone() throws Exception {
        final MainTabActivity main = signIn("13800000002");
        final ViewGroup prompts = (ViewGroup) page(main, HomeFragment.class).findViewById(R.id.messageLay);
        // This user starts with four prompts.
        waitFor(() -> prompts.getChildCount() == 4);
        tap(prompts, AVATAR);
        // The avatar prompt opens a photo-source dialog, which is cancelled without choosing.
        assertNotNull("camera or gallery", dialog(main).findViewById(R.id.photo));
        dialog(main).findViewById(R.id.cancel).performClick();
        tap(prompts, "完善个人信息后即可使用预约挂号、报告查询等服务");
        opened(main, MyInfoActivity.class);

        tap(prompts, RECORD);
        final MyRecordAddActivity add = next(main, MyRecordAddActivity.class);
        ((TextView) add.findViewById(R.id.hosname)).setText("成都市第一人民医院");
        ((TextView) add.findViewById(R.id.date)).setText("2024-01-02");
        ((TextView) add.findViewById(R.id.diagnosis)).setText("感冒");
        tap(add.findViewById(R.id.actionbar), "保存");
        // Saving a visit record finishes the form, then the record prompt leaves and three remain.
        waitFor(add::isFinishing);
        assertNull(find(prompts, RECORD));
        assertEquals(3, prompts.getChildCount());

        tap(prompts, "系统通知");
        Message kind = (Message) next(main, MessageDetailActivity.class).getIntent().getSerializableExtra("vo");
        // The message handed to the detail screen carries kind 7 with one unread.
        assertEquals("系统消息 7 1", kind.name + " " + kind.kinds + " " + kind.count);
        // opening the kind reads its messages, and the home tab reloads its prompts
        waitFor(() -> find(prompts, "系统通知") == null);
        // Two prompts remain.
        assertEquals(2, prompts.getChildCount());
    }

    @Test
    public void promptsDealtWithElsewhereGoAtARestart() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        final ViewGroup prompts = (ViewGroup) page(main, HomeFragment.class).findViewById(R.id.messageLay);
        // This user starts with three prompts.
        waitFor(() -> prompts.getChildCount() == 3);
        // the three messages are read on another device
        for (String kinds : new String[]{"3", "4", "6"}) {
            // Each request reads one kind's messages on the server, without the open screen
            // knowing.
            HttpApi.getInstance().parserArray(Message.class, "auth/msg/detail", new BsoftNameValuePair("kinds", kinds),
                    new BsoftNameValuePair("sn", "SN10001"));
        }
        MainTabActivity again = start(MainTabActivity.class);
        // Only a newly started main screen finds no prompts left.
        assertEquals(0, ((ViewGroup) page(again, HomeFragment.class).findViewById(R.id.messageLay)).getChildCount());
    }

    @Test
    public void tilesBannerAndRemindersOpen() throws Exception {
        MainTabActivity main = signIn(MOBILE);
        View home = page(main, HomeFragment.class);
        // Labels and screens are given in pairs for tiles, and none of the screens here is null.
        tiles(main, home.findViewById(R.id.appLayout), "便捷寻医", SeekActivity.class, "预约挂号", PubAppointActivity.class,
                "报告查询", ReportActivity.class, "就医评价", PubAppointSatisfiedActivity.class, "健康档案", MyRecordActivity.class,
                "健康资讯", NewsActivity.class);
        home.findViewById(R.id.remindLay).performClick();
        opened(main, RemindActivity.class);

        // The banner's pager is its first child.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(0, banner.getCurrentItem());
        for (int page : new int[]{1, 2, 0}) {
            // Every five seconds the banner advances one page, wrapping from the third page back
            // to the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(page, banner.getCurrentItem());
        }
    }
}
