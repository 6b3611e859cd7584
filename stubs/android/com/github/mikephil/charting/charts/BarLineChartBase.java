package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the chart library's old API (not served in this form): a plain view that draws the
 * given line data sets in their colours over their x labels, with y labels, grid, border, legend,
 * an x animation, and horizontal drag / pinch zoom. Highlighting has no visible effect (no marker).
 */
public abstract class BarLineChartBase extends View {
    public enum BorderPosition { LEFT, TOP, RIGHT, BOTTOM }

    LineData data;
    final XLabels xLabels = new XLabels();
    final float dp = getResources().getDisplayMetrics().density;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final DecimalFormat format = new DecimalFormat("#.##");
    String description = "Description", noData = "No chart data available.";
    boolean startAtZero = true, drawYValues = true, drawBorder, gridBackground = true, verticalGrid = true;
    boolean touch = true, drag = true, scale = true;
    List<BorderPosition> borders = Arrays.asList(BorderPosition.BOTTOM);
    float phaseX = 1f, zoom = 1f, transX;
    final GestureDetector dragDetector;
    final ScaleGestureDetector scaleDetector;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * dp);
        // Only dragging is detected here, so a double tap does nothing, whereas the library's
        // chart zooms in on a double tap.
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (drag) moveTo(transX - dx);
                return drag;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (!scale) return false;
                float old = zoom;
                zoom = Math.max(1f, zoom * d.getScaleFactor());
                float fx = d.getFocusX() - 45 * dp;
                moveTo(fx - (fx - transX) * zoom / old);
                return true;
            }
        });
    }

    void moveTo(float x) {
        float width = getWidth() - 61 * dp;
        transX = Math.min(0, Math.max(x, -(zoom - 1) * width));
        invalidate();
    }

    public void setData(LineData data) { this.data = data; invalidate(); }
    public LineData getData() { return data; }
    public void clear() { data = null; invalidate(); }
    public XLabels getXLabels() { return xLabels; }
    public void setDescription(String text) { description = text; }
    public void setNoDataTextDescription(String text) { noData = text; }
    public void setStartAtZero(boolean zero) { startAtZero = zero; }
    public void setDrawYValues(boolean draw) { drawYValues = draw; }
    public void setDrawBorder(boolean draw) { drawBorder = draw; }
    public void setBorderPositions(BorderPosition[] positions) { borders = Arrays.asList(positions); }
    public void setDrawGridBackground(boolean draw) { gridBackground = draw; }
    public void setDrawVerticalGrid(boolean draw) { verticalGrid = draw; }
    public void setTouchEnabled(boolean enabled) { touch = enabled; }
    public void setDragEnabled(boolean enabled) { drag = enabled; }
    public void setScaleEnabled(boolean enabled) { scale = enabled; }
    /** Zoom is along x only, so both settings behave alike. */
    public void setPinchZoom(boolean enabled) { }
    /** No marker view exists, so highlighting shows nothing. */
    public void setHighlightEnabled(boolean enabled) { }
    /**
     * Ignored here; in the library this switches on or off the highlight lines drawn across a
     * selected value.
     */
    public void setHighlightIndicatorEnabled(boolean enabled) { }
    /** Values carry no unit here. */
    public void setDrawUnitsInChart(boolean draw) { }

    public void animateX(int millis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                phaseX = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) return false;
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (data != null) for (LineDataSet set : data.dataSets) for (Entry e : set.entries) {
            min = Math.min(min, e.val);
            max = Math.max(max, e.val);
        }
        paint.setStyle(Paint.Style.FILL);
        if (min > max) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noData, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (startAtZero) min = Math.min(0, min);
        float pad = max > min ? (max - min) * 0.1f : 1f;
        min -= startAtZero && min == 0 ? 0 : pad;
        max += pad;
        float text = paint.getTextSize(), left = 45 * dp, right = getWidth() - 16 * dp;
        boolean top = xLabels.position == XLabels.XLabelPosition.TOP;
        float t = (top ? 2 : 1) * text + 8 * dp, b = getHeight() - (top ? 2 : 3) * text - 12 * dp;
        int n = data.xVals.size();
        float step = (right - left) * zoom / Math.max(1, n - 1);
        if (gridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, t, right, b, paint);
        }
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            float v = min + (max - min) * i / 4, y = b - (b - t) * i / 4;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(format.format(v), left - 4 * dp, y + text / 3, paint);
        }
        float widest = 0;
        for (String s : data.xVals) widest = Math.max(widest, paint.measureText(s == null ? "" : s));
        int every = Math.max(1, (int) Math.ceil((widest + 6 * dp) / step));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(left - widest, 0, right + widest, getHeight());
        for (int i = 0; i < n; i += every) {
            float x = left + transX + i * step;
            if (x < left - 1 || x > right + 1) continue;
            if (verticalGrid) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, t, x, b, paint);
            }
            paint.setColor(Color.DKGRAY);
            float lx = xLabels.centerText && i < n - 1 ? x + step / 2 : x;
            canvas.drawText(String.valueOf(data.xVals.get(i)), lx, top ? t - 4 * dp : b + text + 4 * dp, paint);
        }
        canvas.restore();
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(dp);
        if (drawBorder) {
            if (borders.contains(BorderPosition.LEFT)) canvas.drawLine(left, t, left, b, paint);
            if (borders.contains(BorderPosition.RIGHT)) canvas.drawLine(right, t, right, b, paint);
            if (borders.contains(BorderPosition.TOP)) canvas.drawLine(left, t, right, t, paint);
            if (borders.contains(BorderPosition.BOTTOM)) canvas.drawLine(left, b, right, b, paint);
        }
        canvas.save();
        canvas.clipRect(left - 8 * dp, t - text, right + 8 * dp, b + 8 * dp);
        for (LineDataSet set : data.dataSets) {
            int count = Math.round(phaseX * set.entries.size());
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.entries.get(i);
                float x = left + transX + e.xIndex * step, y = b - (e.val - min) / (max - min) * (b - t);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth * dp);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                Entry e = set.entries.get(i);
                float x = left + transX + e.xIndex * step, y = b - (e.val - min) / (max - min) * (b - t);
                if (set.drawCircles) {
                    paint.setColor(set.circleColor);
                    canvas.drawCircle(x, y, set.circleSize * dp, paint);
                }
                if (drawYValues) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(format.format(e.val), x, y - set.circleSize * dp - 3 * dp, paint);
                }
            }
        }
        canvas.restore();
        paint.setTextAlign(Paint.Align.LEFT);
        float lx = left, ly = getHeight() - 6 * dp;
        for (LineDataSet set : data.dataSets) {
            if (set.label == null) continue;
            paint.setColor(set.color);
            canvas.drawRect(lx, ly - text * 0.8f, lx + text * 0.8f, ly, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.label, lx + text, ly, paint);
            lx += text * 1.6f + paint.measureText(set.label);
        }
        if (description != null && description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, ly, paint);
        }
    }
}
