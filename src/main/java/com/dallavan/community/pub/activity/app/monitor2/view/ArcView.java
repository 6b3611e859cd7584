/*
 * Draws a half-circle gauge made of four colored bands, a white triangular pointer on the arc and
 * a "value/value2" label, and animates the pointer and label up from zero. setAngle maps a value
 * to an angle across the bands and calls startAnimation. That runs a ValueAnimator whose evaluator
 * builds a new CurValue on each frame. The update listener stores the frame in curValue and calls
 * invalidate, and onDraw reads curValue to place the pointer and to color and fade the label.
 * onMeasure must run before drawing because it sets width, height and r.
 */
package com.dallavan.community.pub.activity.app.monitor2.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.app.tanklib.util.DensityUtil;

public class ArcView extends View {
    Paint paint;

    /**
     * In Canvas arc terms angles run clockwise from 3 o'clock, so 180 is 9 o'clock and the bands
     * run over the top of the dial to 3 o'clock.
     */
    private float START_ANGLE = 180;///开始角度
    private float MAX_ANGLE = 180;///总角度
    private int MAX_VALUE = 200;///最大值

    private long ANIM_DUATION = 2000;
    /**
     * Sweeps of the four bands in drawing order; they add up to 180, the full half circle that
     * setAngle also uses for values above VALUE5. Band i covers the values from VALUE i to VALUE
     * i+1.
     */
    float ANGLE1 = 20;
    float ANGLE2 = 120;
    float ANGLE3 = 20;
    float ANGLE4 = 20;

    /**
     * Band edges on the value scale: at or below VALUE1 the pointer stays at 0 degrees, and VALUE5
     * maps to the end of the last band.
     */
    int VALUE1 = 60;
    int VALUE2 = 90;
    int VALUE3 = 140;
    int VALUE4 = 180;
    int VALUE5 = 200;

    int triangle = 100;///三角形边长
    float tangle = 30;///三角形的角度默认30

    /**
     * init replaces this with 25dp in pixels; onDraw also insets the arc by half of it so the
     * thick stroke fits inside r.
     */
    int stroke = 100;
    /**
     * Set in onMeasure to the smaller of half the width and the full height, because only the
     * upper half of the circle is drawn.
     */
    int r = 0;

    /**
     * Current animated state read by onDraw; it starts at angle 0 and text 0 and is replaced on
     * every animation frame.
     */
    CurValue curValue;
    ///颜色数组
    int[] colors = new int[]{Color.parseColor("#FBC764"), Color.parseColor("#57B441"), Color.parseColor("#FF6F48"), Color.parseColor("#F53A3A")};
    int fontSize = 200;
    int width;
    int height;

    private Context context;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public ArcView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Creates the shared Paint and the zero state, and converts the text size, pointer side and
     * stroke width from dp to pixels for the screen density.
     */
    private void init() {
        paint = new Paint();
        curValue = new CurValue();
        curValue.angle = 0;
        curValue.txtValue = 0;

        fontSize = DensityUtil.dip2px(context, 45);
        triangle = DensityUtil.dip2px(context, 30);
        stroke = DensityUtil.dip2px(context, 25);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ///获取控件宽高的模式和大小，并设置好控件的宽高
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only exact specs update width and height; in other modes the previous value is kept,
        // which is 0 before the first exact measure.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        System.out.println("width1===" + width + "  height1===" + height);
        setMeasuredDimension(width, height);
        // Example: width 1000 and height 400 give r = 400 because 500 > 400, while width 600 and
        // height 400 give r = 300.
        if ((width / 2) > height) {
            r = height;
        } else {
            r = width / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shrinks the radius by half the stroke plus a 10dp margin so the band's outer edge stays
        // inside r. The square bounding box is centered horizontally with 25dp above it, and only
        // its upper half is painted.
        int rad = r - stroke / 2 - DensityUtil.dip2px(context, 10);
        float left = (width - (rad * 2)) / 2;
        float top = DensityUtil.dip2px(context, 25);
        float right = left + (rad * 2);
        float bottom = top + (rad * 2);
        // The single Paint is shared with the pointer and label drawing below, so it is reset
        // before each use.
        paint.reset();
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colors[0]);//初始化画笔
        paint.setAntiAlias(true);//设置抗锯齿
        // Both branches draw the same four arcs, each starting where the previous one ends. The
        // overload that takes float bounds exists only from API 21, so older versions get a RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawArc(left, top, right, bottom, START_ANGLE, ANGLE1, false, paint);
            paint.setColor(colors[1]);
            canvas.drawArc(left, top, right, bottom, START_ANGLE + ANGLE1, ANGLE2, false, paint);
            paint.setColor(colors[2]);
            canvas.drawArc(left, top, right, bottom, START_ANGLE + ANGLE1 + ANGLE2, ANGLE3, false, paint);
            paint.setColor(colors[3]);
            canvas.drawArc(left, top, right, bottom, START_ANGLE + ANGLE1 + ANGLE2 + ANGLE3, ANGLE4, false, paint);
        } else {
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawArc(rectF, START_ANGLE, ANGLE1, false, paint);
            paint.setColor(colors[1]);
            canvas.drawArc(rectF, START_ANGLE + ANGLE1, ANGLE2, false, paint);
            paint.setColor(colors[2]);
            canvas.drawArc(rectF, START_ANGLE + ANGLE1 + ANGLE2, ANGLE3, false, paint);
            paint.setColor(colors[3]);
            canvas.drawArc(rectF, START_ANGLE + ANGLE1 + ANGLE2 + ANGLE3, ANGLE4, false, paint);
        }

        ///绘制三角形指针
        System.out.println("r===" + rad + "==========" + ((right - left) / 2));
        System.out.println(left + "==" + top + "==" + right + "==" + bottom);
        // Pointer tip on the arc's center line. Angle 0 gives the leftmost point (center x minus
        // rad) and 90 gives the top point, because the y offset is subtracted and screen y grows
        // downward.
        int px = (int) (((right - left) / 2) - rad * Math.cos(Math.toRadians(curValue.angle)) + left);
        int py = (int) (((bottom - top) / 2) - rad * Math.sin(Math.toRadians(curValue.angle)) + top);
        System.out.println("px1==" + px + "  py==" + py);
        System.out.println("px2==" + (px + triangle * Math.cos(Math.toRadians(curValue.angle + tangle / 2))) + "  py==" + (py + triangle * Math.sin(Math.toRadians(curValue.angle + tangle / 2))));
        System.out.println("px3==" + (px + triangle * Math.sin(Math.toRadians(curValue.angle + tangle / 2))) + "  py==" + (py + triangle * Math.cos(Math.toRadians(curValue.angle + tangle / 2))));
        // Triangle with its tip at (px, py) and two sides of length triangle at angle plus and
        // minus tangle/2. At angle 0 both sides go right and at 90 both go down, so the triangle
        // always widens toward the center from its tip on the arc.
        Path path = new Path();
        path.moveTo(px, py);
        path.lineTo((float) (px + triangle * Math.cos(Math.toRadians(curValue.angle + tangle / 2))), (float) (py + triangle * Math.sin(Math.toRadians(curValue.angle + tangle / 2))));
        path.lineTo((float) (px + triangle * Math.cos(Math.toRadians(curValue.angle - tangle / 2))), (float) (py + triangle * Math.sin(Math.toRadians(curValue.angle - tangle / 2))));
        path.close();
        paint.reset();//重置
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);

        ///绘制文字
        paint.reset();
        paint.setTextSize(fontSize);
        // The color follows the animated number, so it can change band as the count climbs. The
        // alpha is 255 times the animation fraction, so the label fades in from transparent.
        paint.setColor(getCurrentColor(curValue.txtValue, curValue.fraction));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // Both numbers are truncated to int, e.g. 87.6 and 120.0 show as "87/120".
        String curTxt = String.valueOf(((int) curValue.txtValue + "/" + (int) curValue.txtValue2));
        float tx = (((right - left) / 2) + left);
        // Subtracting half of (descent + ascent) puts the text's vertical middle on the circle's
        // center. Subtracting the font's bottom and another 25dp lifts it into the space above the
        // center, inside the half circle.
        float ty = (((bottom - top) / 2 + top - ((paint.getFontMetrics().descent + paint.getFontMetrics().ascent) / 2))) -
                paint.getFontMetrics().bottom - DensityUtil.dip2px(context, 25);
        canvas.drawText(curTxt, tx, ty, paint);
    }

    /**
     * Example: 115 lies in the second band, so calAngle(115, 90, 140, 120, 20) = 25 / 50 * 120 +
     * 20 = 80 degrees. Values at or below VALUE1 give 0 and values above VALUE5 give the full 180.
     * Each call animates again from zero, and value2 only reaches the label.
     */
    public void setAngle(int value, int value2) {
        float angle = 0;
        if (value <= VALUE1) {
            angle = 0;
        } else if (value > VALUE1 && value <= VALUE2) {
            angle = calAngle(value, VALUE1, VALUE2, ANGLE1, 0);
        } else if (value > VALUE2 && value <= VALUE3) {
            angle = calAngle(value, VALUE2, VALUE3, ANGLE2, ANGLE1);
        } else if (value > VALUE3 && value <= VALUE4) {
            angle = calAngle(value, VALUE3, VALUE4, ANGLE3, ANGLE1 + ANGLE2);
        } else if (value > VALUE4 && value <= VALUE5) {
            angle = calAngle(value, VALUE4, VALUE5, ANGLE4, ANGLE1 + ANGLE2 + ANGLE3);
        } else {
            angle = 180;
        }
        startAnimation(new CurValue(0, 0, 0, 0), new CurValue(angle, value, value2, 1));
    }

    /**
     * Picks the band color for value: below VALUE2 the first color, VALUE2 to VALUE3 inclusive the
     * second, up to VALUE4 the third, anything higher the fourth. percent in 0..1 scales the
     * alpha, e.g. 0.5 gives 127.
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

    /**
     * Linear share of the band's sweep plus the sweeps of the bands before it; the float cast
     * avoids integer division. setAngle always passes max greater than min.
     */
    private float calAngle(int target, int min, int max, float angle, float angleStart) {
        return (float) (target - min) / (max - min) * angle + angleStart;
    }

    /**
     * Runs a two-second animation from startValue to endValue; the listener replaces curValue on
     * every frame and invalidate schedules onDraw.
     */
    private void startAnimation(ArcView.CurValue startValue, ArcView.CurValue endValue) {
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
                // The fraction passed here has already gone through the interpolator below. Each
                // field is interpolated linearly, and the fraction itself is kept so onDraw can
                // fade the label with it.
                CurValue start = (CurValue) startValue;
                CurValue end = (CurValue) endValue;
                //执行动画过程中会不断调用这个方法，然后改变动画的属性值，最后才显示到控件上
                return new ArcView.CurValue(
                        (start.angle + ((end.angle - start.angle) * (fraction))),
                        (start.txtValue + ((end.txtValue - start.txtValue) * (fraction))), (start.txtValue2 + ((end.txtValue2 - start.txtValue2) * (fraction))), fraction);
            }
        }, startValue, endValue);
        valueAnimator.setDuration(ANIM_DUATION);
        //使用减速插值器
        valueAnimator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Cubic ease-out, fast at first and slow at the end: v = 0.5 gives 1 - 0.125 =
                // 0.875.
                return 1f - (1 - v) * (1 - v) * (1 - v);
            }
        });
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
     * One animation frame: pointer angle in degrees (0 to 180), the two label numbers, and the
     * progress fraction that onDraw uses as the label's alpha.
     */
    class CurValue {
        public float angle;
        public float txtValue;
        public float fraction = 0f;
        public float txtValue2;

        public CurValue() {
        }

        public CurValue(float angle, float txtValue, float txtValue2) {
            this.angle = angle;
            this.txtValue = txtValue;
            this.txtValue2 = txtValue2;
        }

        public CurValue(float angle, float txtValue, float txtValue2, float fraction) {
            this.angle = angle;
            this.txtValue = txtValue;
            this.fraction = fraction;
            this.txtValue2 = txtValue2;
        }
    }

}
