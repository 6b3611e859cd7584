/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): a round picture
 * loaded from a URL, with a default picture until it arrives (or when it fails). Written from the
 * app's callers.
 */
package com.app.tanklib.bitmap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

public class RoundImageView extends NetImageView {
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, int type, int defaultResId) {
        setImageResource(defaultResId);
        setImageUrl(url, type);
    }

    /** Forgets the URL of a recycled row, so a late load does not land in it. */
    public void resertStates() {
        url = null;
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
