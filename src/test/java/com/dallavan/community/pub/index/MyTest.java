/*
 * Robolectric tests of the My tab for two signed-in users. One test opens the avatar dialog and
 * takes its gallery option. It answers the image request with a generated JPEG and checks that the
 * uploaded header matches the local copy, that the header view shows it, and that the home tab's
 * avatar prompt goes away. The other test checks the shown name and avatar, then checks the screen
 * each tile opens. Both tests read the page through MyFragment on the activity returned for tab4.
 */
package com.dallavan.community.pub.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.*;

import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.app.appoint.pub.PubAppointNoetActivty;
import com.dallavan.community.pub.activity.app.familydoc.FamilyDocDetailActivity;
import com.dallavan.community.pub.activity.app.healthfile.HealthFileActivity;
import com.dallavan.community.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.community.pub.activity.my.info.MyInfoActivity;
import com.dallavan.community.pub.fragment.index.*;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;

import java.io.*;
import java.net.URL;

/** My tab: name and avatar, a new avatar uploaded and shown, the tiles. */
public class MyTest extends IndexCase {

    /**
     * Turns the header view's controller into text; the assertions look for the image's path or
     * URI inside that text.
     */
    static String shown(View page) {
        return String.valueOf(((SimpleDraweeView) page.findViewById(R.id.header)).getController());
    }

    @Test
    public void newAvatarIsUploadedAndShown() throws Exception {
        final MainTabActivity main = tab("13800000002", R.id.tab4);
        View page = page(main, MyFragment.class);
        final ViewGroup prompts = (ViewGroup) page(main, HomeFragment.class).findViewById(R.id.messageLay);
        // The home tab's avatar prompt has to be present first, so that its absence at the end
        // shows the upload cleared it.
        waitFor(() -> find(prompts, HomeTest.AVATAR) != null);
        // a picture the gallery offers
        File picked = new File(main.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 800×600 bitmap compressed as JPEG at quality 90 gives a real, non-empty file to
            // return from the picker.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        page.findViewById(R.id.header).performClick();
        dialog(main).findViewById(R.id.sd).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The login user's header URL stays empty until the upload is done.
        waitFor(() -> app(main).getLoginUser().header.length() > 0);

        String saved = frag(main, MyFragment.class).getSDHeaderImageUrl();
        // The byte length of the saved local file must equal the Content-Length the server gives
        // for the uploaded header URL.
        assertEquals("served", new File(saved).length(), new URL(app(main).getLoginUser().header).openConnection().getContentLength());
        assertTrue(shown(page), shown(page).contains("file://" + saved));
        assertNull(find(prompts, HomeTest.AVATAR));
    }

    @Test
    public void nameAvatarAndTilesOpenTheirScreens() throws Exception {
        final MainTabActivity main = tab(MOBILE, R.id.tab4);
        View page = page(main, MyFragment.class);
        assertEquals("张三", text(page, R.id.name));
        assertTrue(shown(page), shown(page).contains("/files/u1.png"));
        page.findViewById(R.id.info).performClick();
        opened(main, MyInfoActivity.class);

        // The family doctor has to be loaded before the tiles are tapped; without one, 我的家医 shows
        // a toast instead, as SeeDocTest shows.
        waitFor(() -> app(main).getFamilyDoc() != null);
        // Each label is followed by the screen it should open, or null where none is named.
        tiles(main, page, "我的家庭", MyFamilyActivity.class, "我的档案", HealthFileActivity.class, "我的家医", FamilyDocDetailActivity.class,
                "历史预约", PubAppointNoetActivty.class, "会诊记录", null, "转诊记录", null, "咨询记录", null, "评价记录", null, "交易记录", null);
    }
}
