package com.dallavan.community.pub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dallavan.community.pub.activity.MainTabActivity;
import com.dallavan.community.pub.activity.account.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (`mvn -B test -Dtest=AppStart`): the backend stand-in on a free port, the launcher
 * under Robolectric, a screenshot of what shows in target/; given -Dmobile and -Dpassword it signs in
 * and writes a screenshot of each main tab too. The plain test run leaves this class out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainTabActivity launcher = start(MainTabActivity.class);
        LoginActivity login = next(launcher, LoginActivity.class);
        shot(login, "start-login");
        String mobile = System.getProperty("mobile");
        if (mobile == null) {
            return;
        }
        MainTabActivity main = signIn(mobile, System.getProperty("password"));
        int[] tabs = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                waitFor(() -> true);
                Thread.sleep(50);
            }
            shot(main, "start-tab" + i);
        }
    }

    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
