/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the loading /
 * empty / error panel shown by EmptyLayout and LoadViewHelper. Written for those callers.
 */
package com.app.tanklib.view.loading;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StateView extends LinearLayout {
    public final ProgressBar progress;
    public final TextView text;
    /** Retry button, shown with errors when {@link #show} asks for it. */
    public final Button button;

    public StateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 20, 0, 20);
        button = new Button(context);
        button.setText("重试");
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        show(false, null, false);
    }

    /** Shows the spinner, the message (none when null) and the retry button as asked. */
    public void show(boolean loading, String message, boolean withButton) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        text.setText(message);
        text.setVisibility(message == null ? View.GONE : View.VISIBLE);
        button.setVisibility(withButton ? View.VISIBLE : View.GONE);
    }
}
