/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): base activity
 * with the action bar lookup and the forced-logout / close-all broadcasts. Written from the app's callers.
 */
package com.app.tanklib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.app.tanklib.view.BsoftActionBar;

public abstract class BaseActivity extends FragmentActivity {
    /** This activity, set in onCreate. */
    public Context baseContext;
    public BsoftActionBar actionBar;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getCloseAction().equals(intent.getAction())) {
                finish();
            } else {
                loginDiglog(intent);
            }
        }
    };

    /** Action of the broadcast that forces a new login; it is passed to {@link #loginDiglog}. */
    public abstract String getSSOLoginAction();

    public abstract void loginDiglog(Intent intent);

    /** Colour resource of the action bar background. */
    public abstract int getActionBarBg();

    /** Action of the broadcast that closes every screen. */
    public abstract String getCloseAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = this;
        IntentFilter filter = new IntentFilter(getSSOLoginAction());
        filter.addAction(getCloseAction());
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /** Finds the layout's view with id "actionbar" (after setContentView) and colours it. */
    public void findActionBar() {
        actionBar = (BsoftActionBar) findViewById(getResources().getIdentifier("actionbar", "id", getPackageName()));
        actionBar.setBackGround(getResources().getColor(getActionBarBg()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
