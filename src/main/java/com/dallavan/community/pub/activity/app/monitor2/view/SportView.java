/*
 * Draws a full ring gauge: a gradient background ring, a fixed white 60-degree segment and an
 * orange progress arc, with the current number in the center. setValue turns value and max into a
 * sweep angle and calls startAnimation. Its evaluator builds a CurValue for each frame, and the
 * update listener stores it in curValue and invalidates. onDraw then draws the progress arc and
 * the fading label from that state. onMeasure sets width, height and r, which onDraw needs.
 */
package com.dallavan.community.pub.activity.app.monitor2.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.app.tanklib.util.DensityUtil;

public class SportView extends View {
    Paint paint;
    CurValue curValue;
    int stroke = 100;
    int r = 0;
    int width;
    int height;
    private long ANIM_DUATION = 2000;
    int fontSize = 200;
    /**
     * Colors for the background SweepGradient, spread evenly around the circle because no
     * positions are passed; the later entries are white with partial alpha.
     */
    private int[] arcColors = new int[]{Color.WHITE, Color.parseColor("#ffffff"), Color.parseColor("#22ffffff"), Color.parseColor("#55ffffff"), Color.parseColor("#77ffffff")};

    private Context context;

    public SportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public SportView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Converts text size and stroke from dp to pixels. The starting state has angle 0, text 0 and
     * fraction 0, so the label stays transparent until the first setValue.
     */
    private void init() {
        fontSize = DensityUtil.dip2px(context, 30);
        stroke = DensityUtil.dip2px(context, 25);
        paint = new Paint();
        curValue = new CurValue(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ///获取控件宽高的模式和大小，并设置好控件的宽高
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only exact specs update width and height; in other modes the previous value is kept,
        // which is 0 at first.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        System.out.println("width1===" + width + "  height1===" + height);
        setMeasuredDimension(width, height);
        // r is half the smaller side, e.g. 800 by 600 gives 300.
        if (width > height) {
            r = height / 2;
        } else {
            r = width / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ///先绘制原背景部分
        paint.reset();
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);//设置线条链接拐角为圆角
        paint.setStrokeCap(Paint.Cap.ROUND);//设置笔触是圆形的，留在线段的端点处
        paint.setAntiAlias(true);
        // Radius inset by half the stroke plus 10dp so the stroke fits inside r. The bounding
        // square is centered horizontally and placed 25dp from the top.
        int rad = r - stroke / 2 - DensityUtil.dip2px(context, 10);
        float left = (width - (rad * 2)) / 2;
        float top = DensityUtil.dip2px(context, 25);
        float right = left + (rad * 2);
        float bottom = top + (rad * 2);

        // Saved so that the rotation below affects only the ring and is undone before the label is
        // drawn.
        canvas.save();//先保存当前画布
        //创建具有指定颜色的扫掠渐变对象
        //第一个参数是着色器的x坐标，第二个为y坐标，第三个参数为一个数组，
        //数组中包含要沿着渐变线显示的颜色，第四个参数是颜色位置，为null时均匀分布。
        Shader mShader = new SweepGradient((right - left) / 2 + left, (bottom - top) / 2 + top, arcColors, null);
        paint.setShader(mShader);
        // Rotating by -90 degrees about the ring center moves arc angle 0 from 3 o'clock to 12
        // o'clock, so the gradient seam and both arcs start at the top.
        canvas.rotate(-90f, (right - left) / 2 + left, (bottom - top) / 2 + top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawArc(left, top, right, bottom, 0, 360, false, paint);
        } else {
            canvas.drawArc(new RectF(left, top, right, bottom), 0, 360, false, paint);
        }
        //重置
        paint.reset();
        // reset also clears the gradient shader, so the white segment and the progress arc are
        // solid colors. The progress arc is drawn last and covers the white segment where they
        // overlap.
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);//设置线条链接拐角为圆角
        paint.setStrokeCap(Paint.Cap.ROUND);//设置笔触是圆形的，留在线段的端点处
        paint.setAntiAlias(true);
        // Both branches draw the same arcs; the overload that takes float bounds exists only from
        // API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawArc(left, top, right, bottom, 0, 60, false, paint);

            paint.setColor(Color.parseColor("#fda73f"));
            canvas.drawArc(left, top, right, bottom, 0, (curValue.angle)
                    , false, paint);
        } else {
            canvas.drawArc(new RectF(left, top, right, bottom), 0, 60, false, paint);

            paint.setColor(Color.parseColor("#fda73f"));
            canvas.drawArc(new RectF(left, top, right, bottom), 0, (curValue.angle)
                    , false, paint);
        }
        //把画布恢复正常状态
        canvas.restore();
        ///绘制文字
        paint.reset();
        paint.setTextSize(fontSize);
        // The label alpha follows the animation fraction, so the number fades in as it counts up.
        paint.setColor(ColorUtils.setAlphaComponent(Color.parseColor("#fda73f"), (int) (255 * curValue.fraction)));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // The number is truncated, e.g. 42.9 shows as 42.
        String curTxt = String.format("%d", (int) curValue.txtValue);
        float tx = (((right - left)) / 2 + left);
        // Subtracting half of (descent + ascent) centers the text vertically on the ring center.
        float ty = ((bottom - top) / 2 + top - ((paint.getFontMetrics().descent + paint.getFontMetrics().ascent) / 2));
        canvas.drawText(curTxt, tx, ty, paint);
    }

    /**
     * 设置属性动画值
     *
     * @param startValue
     * @param endValue
     */
    private void startAnimation(CurValue startValue, CurValue endValue) {
        ///创建属性动画
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new TypeEvaluator() {
            /**
             *
             * @param fraction 动画进度
             * @param startValue 开始值
             * @param endValue 结束值
             * @return 返回值是当前值
             */
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // The fraction passed here has already gone through the ease-out interpolator.
                // Angle and text are interpolated linearly, and the fraction is kept for the label
                // alpha.
                CurValue start = (CurValue) startValue;
                CurValue end = (CurValue) endValue;
                //执行动画过程中会不断调用这个方法，然后改变动画的属性值，最后才显示到控件上
                return new CurValue(
                        (start.angle + ((end.angle - start.angle) * (fraction))),
                        (start.txtValue + ((end.txtValue - start.txtValue) * (fraction))), fraction);
            }
        }, startValue, endValue);
        valueAnimator.setDuration(ANIM_DUATION);
        //使用减速插值器
        valueAnimator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Cubic ease-out over the two-second duration: v = 0.5 gives 0.875 of the way.
                return 1f - (1 - v) * (1 - v) * (1 - v);
            }
        });
        // Each frame replaces curValue and invalidates, so onDraw repaints with the new state.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //获取当前值
                curValue = (CurValue) valueAnimator.getAnimatedValue();
                //通知控件重新绘制
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * One animation frame: progress sweep in degrees (0 to 360), the number to show, and the
     * progress fraction used as the label alpha.
     */
    class CurValue {
        public float angle;
        public float txtValue;
        public float fraction = 0f;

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
    }

    /**
     * 设置属性动画值
     *
     * @param value
     * @param max
     */
    public void setValue(float value, float max) {
        // Always animates from an empty ring. value >= max is tested first, so value 0 with max 0
        // gives a full 360 with text 0. Otherwise a non-positive value or max gives an empty ring
        // with text 0. For example, value 30 with max 120 gives 30 / 120 * 360 = 90 degrees with
        // text 30.
        CurValue start = new CurValue(0, 0, 0);
        CurValue end;
        if (value >= max) {
            end = new CurValue(360, value, 1);
        } else {
            if (value <= 0 || max <= 0) {
                end = new CurValue(0, 0, 1);
            } else {
                end = new CurValue(value / max * 360, value, 1);
            }
        }
        startAnimation(start, end);
    }

}
