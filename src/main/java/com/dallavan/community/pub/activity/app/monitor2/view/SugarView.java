/*
 * Draws a circular gauge: a ring split into four colored bands that together cover the full 360
 * degrees starting at 120 degrees, a white triangular pointer on the ring, and the reading as
 * centred text. setValue maps a reading onto an angle inside its band and passes the target to
 * startAnimation. That method's ValueAnimator builds a fresh CurValue each frame, stores it in
 * curValue and calls invalidate, and onDraw repaints from it. onMeasure must run first, because it
 * sets width, height and r, which onDraw reads. Every animation starts from startValue, so the
 * pointer always sweeps from the ring start and the number counts up from zero.
 */
package com.dallavan.community.pub.activity.app.monitor2.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.app.tanklib.util.DensityUtil;

/**
 * 血糖仪
 */
public class SugarView extends View {

    /**
     * Kept so init and onDraw can pass it to DensityUtil.dip2px for the sizes they compute.
     */
    private Context context;

    public SugarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SugarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SugarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Snapshot of one animation frame: the pointer angle in canvas degrees (clockwise from the
     * positive x axis), the number to show, and the eased fraction that onDraw uses as the text
     * alpha.
     */
    class CurValue {
        public CurValue() {
        }

        public CurValue(float angle, float txtValue) {
            this.angle = angle;
            this.txtValue = txtValue;
        }

        public CurValue(float angle, float txtValue, float fraction) {
            this.angle = angle;
            this.txtValue = txtValue;
            this.fraction = fraction;
        }

        public float angle;
        public float txtValue;
        public float fraction = 0;
    }

    /**
     * onDraw always paints curValue; startValue is assigned only in init, so it stays at
     * START_ANGLE and zero for every animation.
     */
    CurValue curValue, startValue;

    private final float START_ANGLE = 120;//进度条起始角度
    private final float OFFSET_ANGLE = -60;//小球显示到水平向量的偏移的角度
    int width;
    int height;
    Paint paint;
    private long ANIM_DUATION = 2000;//动画执行时间

    int triangle = 100;//这个指针的平滑度，三角形斜边长度
    float tangle = 30;//三角形顶点角度，角度越小图形越尖锐
    /**
     * Sweep of each band in degrees; they sum to 70 + 160 + 70 + 60 = 360, so the four bands close
     * the ring, and setValue spreads each reading range below over the matching sweep.
     */
    float ANGLE1 = 70f;
    float ANGLE2 = 160f;
    float ANGLE3 = 70f;
    float ANGLE4 = 60f;

    /**
     * Band limits for readings: 0 to 4.4 maps onto ANGLE1, 4.4 to 7.0 onto ANGLE2, 7.0 to 11.0
     * onto ANGLE3 and 11.0 to 20.0 onto ANGLE4.
     */
    float VALUE1 = 0f;
    float VALUE2 = 4.4f;
    float VALUE3 = 7.0f;
    float VALUE4 = 11.0f;
    float VALUE5 = 20.0f;

    /**
     * One color per band in the same order; getCurrentColor reuses them for the reading text.
     */
    int[] colors = {Color.parseColor("#fbc764"), Color.parseColor("#57b441"), Color.parseColor("#fd8560"), Color.parseColor("#999999")};

    int stroke = 100;
    /**
     * Half the shorter measured side, set in onMeasure; it stays 0 until then.
     */
    int r = 0;
    int fontSize = 200;

    Rect txtBound = new Rect();

    private void init() {
        // fraction keeps its default of 0 here, so getCurrentColor returns alpha 0 and the text is
        // invisible until an animation frame arrives.
        curValue = new CurValue();
        curValue.angle = START_ANGLE;

        curValue.txtValue = 0;

        startValue = new CurValue();
        startValue.angle = START_ANGLE;
        startValue.txtValue = 0;

        // Sizes for text, pointer edge length and ring stroke come from DensityUtil.dip2px and
        // replace the field defaults.
        fontSize = DensityUtil.dip2px(context, 45);
        triangle = DensityUtil.dip2px(context, 30);
        stroke = DensityUtil.dip2px(context, 25);

        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only EXACTLY specs update width and height; for any other mode the previous values are
        // kept, which are 0 before the first exact measure.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        System.out.println("width1===" + width + "  height1===" + height);
        setMeasuredDimension(width, height);
        // r is half the shorter side, e.g. 600 by 800 gives 300.
        if (width > height) {
            r = (height / 2);
        } else {
            r = (width / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#aaffffff"));//画出白色底层
        paint.setAntiAlias(true);
        // Ring radius leaves room for half the stroke plus the dip2px(10) margin; with r 300, a
        // stroke of 25 and a margin of 10 this is 300 - 12 - 10 = 278 (integer division on
        // stroke).
        int rad = r - stroke / 2 - DensityUtil.dip2px(context, 10);
        // Centres the ring's bounding square horizontally; vertically it starts dip2px(25) below
        // the top instead of being centred.
        float left = (width - rad * 2) / 2;
        float top = DensityUtil.dip2px(context, 25);
        float right = left + rad * 2;
        float bottom = top + rad * 2;

        // pad is in raw pixels, unlike the dip-scaled sizes, and sets how far the outer halo ring
        // and the inner green ring sit from the band ring.
        float pad = 10;
        // The drawArc overload that takes float bounds exists only from API 21, so older versions
        // wrap the same bounds in a RectF; both branches draw the same shapes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw order matters: the translucent white ring goes outside, then the white filled
            // disc, then the green ring inside, then the four colored bands on the main radius;
            // each call paints over the ones before it.
            canvas.drawArc(left - pad, top - pad, right + pad, bottom + pad, START_ANGLE, 360, false, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(left, top, right, bottom, START_ANGLE, 360, false, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#57f461"));
            canvas.drawArc(left + pad, top + pad, right - pad, bottom - pad, START_ANGLE, 360, false, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colors[0]);
            // Bands follow each other clockwise: 120 to 190, 190 to 350, 350 to 420 (60 past the
            // wrap) and 420 to 480, which closes the circle back at 120.
            canvas.drawArc(left, top, right, bottom, START_ANGLE, ANGLE1, false, paint);
            paint.setColor(colors[1]);
            canvas.drawArc(left, top, right, bottom, START_ANGLE + ANGLE1, ANGLE2, false, paint);
            paint.setColor(colors[2]);
            canvas.drawArc(left, top, right, bottom, START_ANGLE + ANGLE1 + ANGLE2, ANGLE3, false, paint);
            paint.setColor(colors[3]);
            canvas.drawArc(left, top, right, bottom, START_ANGLE + ANGLE1 + ANGLE2 + ANGLE3, ANGLE4, false, paint);
        } else {
            canvas.drawArc(new RectF(left - pad, top - pad, right + pad, bottom + pad), START_ANGLE, 360, false, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(new RectF(left, top, right, bottom), START_ANGLE, 360, false, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#57f461"));
            canvas.drawArc(new RectF(left + pad, top + pad, right - pad, bottom - pad), START_ANGLE, 360, false, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colors[0]);
            canvas.drawArc(new RectF(left, top, right, bottom), START_ANGLE, ANGLE1, false, paint);
            paint.setColor(colors[1]);
            canvas.drawArc(new RectF(left, top, right, bottom), START_ANGLE + ANGLE1, ANGLE2, false, paint);
            paint.setColor(colors[2]);
            canvas.drawArc(new RectF(left, top, right, bottom), START_ANGLE + ANGLE1 + ANGLE2, ANGLE3, false, paint);
            paint.setColor(colors[3]);
            canvas.drawArc(new RectF(left, top, right, bottom), START_ANGLE + ANGLE1 + ANGLE2 + ANGLE3, ANGLE4, false, paint);
        }
        ///////////////////////////绘制三角形指针///////////////////////
        int px = (int) ((right - left) / 2 - rad * Math.cos(Math.toRadians(curValue.angle - START_ANGLE + OFFSET_ANGLE)) + left);//三角形出来顶点位置，使其和指针重合
        int py = (int) ((bottom - top) / 2 - rad * Math.sin(Math.toRadians(curValue.angle - START_ANGLE + OFFSET_ANGLE)) + top);//三角形出来顶点位置，使其和指针重合
        //三角形轨迹
        Path path = new Path(); // 路径
        path.moveTo(px, py);
        // The other two corners lie triangle pixels from the tip in direction a - 180 plus or
        // minus tangle / 2, which points back toward the centre. This makes an isosceles wedge
        // with its apex on the ring.
        path.lineTo((float) (px + triangle * Math.cos(Math.toRadians(curValue.angle - START_ANGLE + OFFSET_ANGLE + tangle / 2f))),
                (float) (py + triangle * Math.sin(Math.toRadians(curValue.angle - START_ANGLE + OFFSET_ANGLE + tangle / 2f))));
        path.lineTo((float) (px + triangle * Math.cos(Math.toRadians(curValue.angle - START_ANGLE + OFFSET_ANGLE - tangle / 2f))),
                (float) (py + triangle * Math.sin(Math.toRadians(curValue.angle - START_ANGLE + OFFSET_ANGLE - tangle / 2f))));
        path.close();// 使这些点构成封闭的多边形
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);

        ///////////////////////////绘制中间文字///////////////////////
        paint.reset();
        paint.setTextSize(fontSize);
        // The color follows the current animated reading and the alpha follows the eased progress,
        // so the number fades in while it counts up.
        paint.setColor(getCurrentColor(curValue.txtValue, curValue.fraction));//设置颜色
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // Always one decimal place, formatted with the default locale, e.g. 12.345 shows as 12.3.
        String curTxt = String.format("%.1f", curValue.txtValue);
        paint.getTextBounds(curTxt, 0, curTxt.length(), txtBound);
        float tx = (right - left) / 2 + left;
        // ascent is negative, so moving the baseline by minus half of ascent plus descent centres
        // the glyphs vertically on the ring centre.
        float ty = (bottom - top) / 2 + top - (paint.getFontMetrics().descent + paint.getFontMetrics().ascent) / 2;
        canvas.drawText(curTxt, tx, ty, paint);
    }

    /**
     * Picks the band color for a reading and applies percent as alpha; percent 0.5 gives (int)
     * 127.5 = 127. Readings below 4.4 take the first color, 4.4 to 7.0 inclusive the second, above
     * 7.0 up to 11.0 the third, and anything higher the fourth.
     */
    public int getCurrentColor(float value, float percent) {
        int color;
        if (value <= VALUE1) {
            color = colors[0];
        } else if (value > VALUE1 && value < VALUE2) {
            color = colors[0];
        } else if (value >= VALUE2 && value <= VALUE3) {
            color = colors[1];
        } else if (value > VALUE3 && value <= VALUE4) {
            color = colors[2];
        } else if (value > VALUE2 && value <= VALUE3) {
            color = colors[3];
        } else {
            color = colors[3];
        }
        return ColorUtils.setAlphaComponent(color, (int) (255 * percent));
    }

    //動畫
    private void startAnimation(CurValue endValue) {
        // The evaluator builds a new CurValue each frame by interpolating angle and reading
        // linearly. ValueAnimator passes it the fraction after the interpolator below, and that is
        // the fraction it stores, so onDraw sees the eased progress.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                CurValue start = (CurValue) startValue;
                CurValue end = (CurValue) endValue;
                return new CurValue(start.angle + (end.angle - start.angle) * fraction,
                        start.txtValue + (end.txtValue - start.txtValue) * fraction, fraction);
            }
        }, startValue, endValue);
        valueAnimator.setDuration(ANIM_DUATION);
        valueAnimator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Cubic ease-out with a fast start and slow finish: v = 0.5 yields 1 - 0.125 =
                // 0.875 of the way.
                return 1 - (1 - v) * (1 - v) * (1 - v);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Replacing curValue and invalidating schedules onDraw for this frame.
                curValue = (CurValue) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Maps a reading onto a ring angle and animates to it from startValue; the text target is the
     * raw value and is not clamped.
     */
    public void setValue(float value) {
        float angle;
        // Readings at or below 0 pin to the start angle and readings above 20 to a full turn
        // (480), so the pointer never leaves the ring. In between, 5.7 falls in the 4.4 to 7.0
        // range and gives (5.7 - 4.4) / 2.6 * 160 + 190 = 270.
        if (value <= VALUE1) {
            angle = START_ANGLE + 0;
        } else if (value > VALUE1 && value <= VALUE2) {
            angle = calAngle(value, VALUE1, VALUE2, ANGLE1, START_ANGLE);
        } else if (value > VALUE2 && value <= VALUE3) {
            angle = calAngle(value, VALUE2, VALUE3, ANGLE2, START_ANGLE + ANGLE1);
        } else if (value > VALUE3 && value <= VALUE4) {
            angle = calAngle(value, VALUE3, VALUE4, ANGLE3, START_ANGLE + ANGLE1 + ANGLE2);
        } else if (value > VALUE4 && value <= VALUE5) {
            angle = calAngle(value, VALUE4, VALUE5, ANGLE4, START_ANGLE + ANGLE1 + ANGLE2 + ANGLE3);
        } else {
            angle = START_ANGLE + 360;
        }

        startAnimation(new CurValue(angle, value));
    }

    /**
     * Maps target linearly from [min, max] onto a sweep of angle degrees that begins at
     * angleStart; min and max must differ, and each caller passes two different band limits.
     */
    private float calAngle(float target, float min, float max, float angle, float angleStart) {
        return (target - min) / (max - min) * angle + angleStart;
    }
}
