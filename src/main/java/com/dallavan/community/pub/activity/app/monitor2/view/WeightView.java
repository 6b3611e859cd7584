/*
 * Draws a rounded white frame with a row of tick marks along its bottom edge, a yellow vertical
 * pointer with half-disc caps, and the reading as centred text. setValue turns a reading into the
 * pointer's x coordinate from the measured size and starts an animation from the frame's left edge
 * and a zero reading. Each frame of the ValueAnimator replaces curValue and calls invalidate, and
 * onDraw paints from it. Both setValue and onDraw read width and height, which only onMeasure
 * sets.
 */
package com.dallavan.community.pub.activity.app.monitor2.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.app.tanklib.util.DensityUtil;

/**
 * 体重仪
 */
public class WeightView extends View {

    /**
     * Kept for the DensityUtil.dip2px calls in init.
     */
    private Context context;

    public WeightView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    /**
     * Same frame snapshot as in SugarView, but with the pointer's x coordinate in pixels in place
     * of an angle, and fraction is never read.
     */
    class CurValue {
        public CurValue() {
        }

        public CurValue(float x, float txtValue) {
            this.x = x;
            this.txtValue = txtValue;
        }

        public CurValue(float x, float txtValue, float fraction) {
            this.x = x;
            this.txtValue = txtValue;
            this.fraction = fraction;
        }

        public float x;
        public float txtValue;
        public float fraction = 0;
    }

    CurValue curValue;

    private long ANIM_DUATION = 2000;//动画执行时间
    int width;
    int height;
    Paint paint;
    /**
     * Defaults only: init replaces stroke, padding and fontSize with dip2px results and sets r to
     * the stroke size.
     */
    int stroke = 10;
    int padding = 100;
    int r = 10;
    int fontSize = 200;
    /**
     * Tick heights, spacing and stroke width stay in raw pixels and are never scaled: a full tick
     * is 70, a half tick 40 and a minor tick 20, spaced 20 apart.
     */
    int scaleMin = 20;
    int scaleMid = 40;
    int scaleMax = 70;
    int scaleSpan = 20;
    int scaleWidth = 6;

    private void init() {
        paint = new Paint();
        fontSize = DensityUtil.dip2px(context, 50);
        stroke = DensityUtil.dip2px(context, 5);
        padding = DensityUtil.dip2px(context, 30);
        r = stroke;
        curValue = new CurValue();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only EXACTLY specs update width and height; for any other mode the previous values, 0 at
        // first, are reported.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        System.out.println("width1===" + width + "  height1===" + height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#ffffff"));//画出白色底层
        paint.setAntiAlias(true);
        // The frame is inset by padding on every side, and the text, ticks and pointer all use
        // these same bounds.
        float left = padding;
        float top = padding;
        float right = width - padding;
        float bottom = height - padding;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left, top, right, bottom, 10, 10, paint);
        } else {
            canvas.drawRoundRect(new RectF(left, top, right, bottom), 10, 10, paint);
        }
        ///////////////////////////绘制中间文字///////////////////////
        paint.reset();
        paint.setTextSize(fontSize);
        paint.setColor(Color.WHITE);//设置颜色
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        String curTxt = String.format("%.1f", curValue.txtValue);
        float tx = (right - left) / 2 + left;
        float ty = (bottom - top) / 2 + top - (paint.getFontMetrics().descent + paint.getFontMetrics().ascent) / 2;
        canvas.drawText(curTxt, tx, ty, paint);

        ///////////////////////////绘制中间刻度线///////////////////////
        paint.reset();
        paint.setStrokeWidth(scaleWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#ffffff"));
        float curLineH;
        // One tick per 20 px from the left edge, each drawn upward from the bottom edge. Every
        // tenth index is full height and every other fifth is half height, so a 900 px wide frame
        // gives indices 0 to 44.
        for (int i = 0; i < ((right - left) / scaleSpan); i++) {
            if (i % 10 == 0) {
                curLineH = scaleMax;
            } else if (i % 5 == 0) {
                curLineH = scaleMid;
            } else {
                curLineH = scaleMin;
            }
            canvas.drawLine(left + scaleSpan * i, bottom - curLineH, left + scaleSpan * i, bottom, paint);
        }

        ///////////////////////////绘制指针///////////////////////
        paint.setColor(Color.parseColor("#fbc764"));
        // The pointer keeps the tick stroke width and runs between the frame edges, inset by
        // scaleWidth / 2, which is 3 by integer division.
        canvas.drawLine(curValue.x, top + scaleWidth / 2, curValue.x, bottom - scaleWidth / 2, paint);

        ///////////////////////////绘制圆点坐标///////////////////////
        paint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sweeps run clockwise from the positive x axis, so 0 to 180 is the lower half of a
            // disc hanging below the top edge, and 180 to 360 is the upper half rising from the
            // bottom edge. useCenter with the FILL style makes them solid half discs of radius r.
            canvas.drawArc(curValue.x - r, top + scaleWidth / 2 - r, curValue.x + r, top + scaleWidth / 2 + r, 0, 180, true, paint);
            canvas.drawArc(curValue.x - r, bottom - scaleWidth / 2 - r, curValue.x + r, bottom - scaleWidth / 2 + r, 180, 180, true, paint);
        } else {
            canvas.drawArc(new RectF(curValue.x - r, top + scaleWidth / 2 - r, curValue.x + r, top + scaleWidth / 2 + r), 0, 180, true, paint);
            canvas.drawArc(new RectF(curValue.x - r, bottom - scaleWidth / 2 - r, curValue.x + r, bottom - scaleWidth / 2 + r), 180, 180, true, paint);
        }
    }


    //動畫
    private void startAnimation(CurValue startValue, CurValue endValue) {
        // Interpolates x and the shown number linearly in the eased fraction, so both reach their
        // targets together after ANIM_DUATION ms.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                CurValue start = (CurValue) startValue;
                CurValue end = (CurValue) endValue;
                return new CurValue(start.x + (end.x - start.x) * fraction,
                        start.txtValue + (end.txtValue - start.txtValue) * fraction, fraction);
            }
        }, startValue, endValue);
        valueAnimator.setDuration(ANIM_DUATION);
        valueAnimator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Cubic ease-out, the same curve as the sugar gauge: v = 0.5 gives 0.875.
                return 1 - (1 - v) * (1 - v) * (1 - v);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                curValue = (CurValue) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Reads width and height from onMeasure, so a call before measuring computes bounds from zero
     * sizes.
     */
    public void setValue(float value) {
        float left = padding;
        float top = padding;
        float right = width - padding;
        float bottom = height - padding;
        // 指针 x 坐标：从中间附近的整十刻度起，按数值个位及小数部分偏移
        int t = (int) (((right - left) / 2) / scaleSpan);
        // (int) value / 10 * 10 drops everything above the ones digit, so only value modulo 10
        // moves the pointer, one tick per unit. Example: width 1080 and padding 90 give left 90,
        // right 990, t = 22 and base tick 20 at x 490; value 63.4 adds 3.4 * 20 = 68, so lx = 558.
        float lx = (t / 10) * 10 * scaleSpan + left + ((value - (int) value / 10 * 10) * scaleSpan);
        // Each call restarts from the left edge with a zero reading, not from the current pointer
        // position.
        startAnimation(new CurValue(left, 0), new CurValue(lx, value));
    }
}
