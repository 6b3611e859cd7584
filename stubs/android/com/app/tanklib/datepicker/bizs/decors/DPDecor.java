/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): draws the mark
 * behind the marked days of the DatePicker. Written from the app's callers.
 */
package com.app.tanklib.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DPDecor {

    /** Draws behind a marked day; rect is the day's cell. */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
    }
}
