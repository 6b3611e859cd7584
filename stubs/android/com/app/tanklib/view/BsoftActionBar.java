/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the app's own
 * title bar (back button, centred title with a busy spinner, icon and text buttons on the right).
 * Written from the app's callers.
 */
package com.app.tanklib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BsoftActionBar extends RelativeLayout {

    /** A bar button: its icon (0 = none) and what a tap does. */
    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    private final int pad;
    private final ImageView backView;
    private final TextView titleView;
    private final ProgressBar titleProgress;
    private final LinearLayout rightLay;
    private TextView textButton;
    private ProgressBar textProgress;

    public BsoftActionBar(Context context) {
        this(context, null);
    }

    public BsoftActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        pad = (int) (10 * getResources().getDisplayMetrics().density);
        setMinimumHeight(pad * 48 / 10);
        backView = new ImageView(context);
        backView.setPadding(pad, 0, pad, 0);
        backView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(backView, lp);

        LinearLayout center = new LinearLayout(context);
        center.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        center.addView(titleView);
        titleProgress = smallProgress(context);
        center.addView(titleProgress);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);

        rightLay = new LinearLayout(context);
        rightLay.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLay, lp);
    }

    /** One bar's height at most, whatever height the layout gives it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bar = getMinimumHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            bar = Math.min(bar, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bar, MeasureSpec.EXACTLY));
    }

    private ProgressBar smallProgress(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        bar.setPadding(pad / 2, 0, pad / 2, 0);
        bar.setVisibility(GONE);
        return bar;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Background colour (a colour value, not a resource id). */
    public void setBackGround(int color) {
        setBackgroundColor(color);
    }

    /** The left-hand button. */
    public void setBackAction(Action action) {
        bind(backView, action);
        backView.setImageResource(action.getDrawable());
        backView.setVisibility(VISIBLE);
    }

    /** Adds an icon button on the right. */
    public void addAction(Action action) {
        ImageView view = new ImageView(getContext());
        view.setPadding(pad, 0, pad, 0);
        view.setImageResource(action.getDrawable());
        bind(view, action);
        rightLay.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** A text button on the right; its spinner replaces it between startTextRefresh and endTextRefresh. */
    public void setRefreshTextView(String text, Action action) {
        if (textButton == null) {
            textButton = new TextView(getContext());
            textButton.setTextColor(Color.WHITE);
            textButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textButton.setGravity(Gravity.CENTER);
            textButton.setPadding(pad, 0, pad, 0);
            rightLay.addView(textButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            textProgress = smallProgress(getContext());
            rightLay.addView(textProgress);
        }
        textButton.setText(text);
        bind(textButton, action);
    }

    public void startTextRefresh() {
        textButton.setVisibility(GONE);
        textProgress.setVisibility(VISIBLE);
    }

    public void endTextRefresh() {
        textProgress.setVisibility(GONE);
        textButton.setVisibility(VISIBLE);
    }

    /** Shows the spinner beside the title. */
    public void startTitleRefresh() {
        titleProgress.setVisibility(VISIBLE);
    }

    public void endTitleRefresh() {
        titleProgress.setVisibility(GONE);
    }

    private static void bind(View view, final Action action) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
    }
}
