/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): a message
 * dialog with cancel and confirm buttons, set up by chained calls. Written from the app's callers.
 */
package com.app.tanklib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialogWithButton extends BaseDialog<AlertDialogWithButton> {
    private final LinearLayout row;

    public AlertDialogWithButton(Context context) {
        super(context);
        row = new LinearLayout(context);
        panel.addView(row);
    }

    /** The confirm button (right). */
    public AlertDialogWithButton setPositiveButton(String text, View.OnClickListener listener) {
        button(text, listener, row);
        return this;
    }

    /** The cancel button (left), which closes the dialog. */
    public AlertDialogWithButton setNegativeButton(String text) {
        TextView view = button(text, null, row);
        view.setTextColor(Color.GRAY);
        row.removeView(view);
        row.addView(view, 0);
        return this;
    }
}
