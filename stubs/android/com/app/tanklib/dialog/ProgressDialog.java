/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): a modal spinner
 * with a message. Written from the app's callers.
 */
package com.app.tanklib.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProgressDialog extends BaseDialog<ProgressDialog> {

    public ProgressDialog(Context context) {
        super(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(android.view.Gravity.CENTER_VERTICAL);
        panel.removeView(titleView);
        panel.addView(new ProgressBar(context), 0);
    }
}
