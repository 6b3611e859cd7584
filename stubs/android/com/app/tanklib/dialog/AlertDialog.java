/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): a message
 * dialog with one button, set up by chained calls. Written from the app's callers.
 */
package com.app.tanklib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class AlertDialog extends BaseDialog<AlertDialog> {

    public AlertDialog(Context context) {
        super(context);
    }

    /** A button that only closes the dialog. */
    public AlertDialog setButton(String text) {
        return setButton(text, null);
    }

    public AlertDialog setButton(String text, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(context);
        panel.addView(row);
        button(text, listener, row);
        return this;
    }
}
