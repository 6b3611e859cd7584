package com.dallavan.community.pub.consult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.dallavan.community.pub.*;

import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

/** Helpers of the consult area's tests: the 看医生 tab, taps by text, list rows, dialogs and results. */
abstract class ConsultCase extends AppTestCase {

    /** Taps icon button i on the right of the screen's action bar. */
    static void action(Activity a, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(i).performClick();
    }

    /** Whether the spinner beside the action bar's title turns. */
    static boolean busy(Activity a) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(1)).getChildAt(1).isShown();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static void toast(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a list dialog offering this item and picks it. */
    static void pick(String item) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(item));
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        d.clickOnItem(Arrays.asList(d.getItems()).indexOf(item));
    }

    /** The list with this id once it is back on screen with rows (a load shows a panel in its place). */
    static ListView rows(Activity a, int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && count(a.findViewById(id)) > 0);
        return a.findViewById(id);
    }

    static String line(ListView list, int i, int id) {
        return text(row(list, i), id);
    }

    /** Index of the row whose view id shows a text starting so, or -1. */
    static int rowOf(ListView list, int id, String start) {
        for (int i = 0; i < count(list); i++) if (line(list, i, id).startsWith(start)) return i;
        return -1;
    }

    /** Writes a small picture (a 40 x 30 PNG) to the file. */
    static File picture(File f) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The device's media scanner, asked by a camera intent (targetSdk 23) for a uri of its output file: the file's own. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
