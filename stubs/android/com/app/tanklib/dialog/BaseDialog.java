/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): what the
 * library's dialogs share (a white panel of a given width, a message, chained setters).
 * Written for the dialog classes of this package.
 */
package com.app.tanklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class BaseDialog<T extends BaseDialog<T>> {
    final Context context;
    final Dialog dialog;
    final LinearLayout panel;
    final TextView titleView;
    final TextView messageView;
    final int pad;
    int color = Color.rgb(0x1f, 0xac, 0x8c);
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    BaseDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        panel.setBackground(bg);
        titleView = text(18);
        titleView.setVisibility(View.GONE);
        messageView = text(16);
        messageView.setTextColor(Color.DKGRAY);
    }

    /** A text line added to the panel. */
    TextView text(int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, pad / 2, 0, pad / 2);
        panel.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @SuppressWarnings("unchecked")
    T self() {
        return (T) this;
    }

    /** Whether back / outside taps close it, and its width in px. */
    public T build(boolean cancelable, int widthPx) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        width = widthPx;
        return self();
    }

    public T title(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return self();
    }

    public T message(String message) {
        messageView.setText(message);
        return self();
    }

    /** Colour of the title and buttons: a colour resource id or a colour value. */
    public T color(int color) {
        try {
            this.color = (color >>> 24) == 0x7f ? context.getResources().getColor(color) : color;
        } catch (Resources.NotFoundException e) {
            this.color = color;
        }
        titleView.setTextColor(this.color);
        return self();
    }

    /** A button that runs the listener, or only closes the dialog when there is none. */
    TextView button(String text, final View.OnClickListener listener, ViewGroup row) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, pad / 2, 0, pad / 2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void show() {
        dialog.setContentView(panel, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
