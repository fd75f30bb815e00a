/*
 * Draws an ImageSpan's drawable vertically aligned inside a text line and resizes the line to fit
 * the image. The framework calls getSize while measuring, where the line metrics are rewritten
 * around the drawable, then calls draw with the line's top, baseline y and bottom. Both methods
 * read the drawable's current bounds, so those bounds must be set before layout.
 */
package com.rensatro.tklive.common;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Defaults to ALIGN_CENTER, which draw handles with its own centering formula.
     */
    public CenteredImageSpan(@NonNull Drawable b) {
        this(b, DynamicDrawableSpan.ALIGN_CENTER);
    }

    public CenteredImageSpan(@NonNull Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // custom align
        int tranY = bottom - b.getBounds().bottom;
        if (getVerticalAlignment() == DynamicDrawableSpan.ALIGN_BASELINE) {
            tranY -= fm.descent;
        } else if (getVerticalAlignment() == DynamicDrawableSpan.ALIGN_CENTER) {
            // Replaces the bottom-aligned default with the midpoint of y+ascent and y+descent:
            // with y=100, ascent=-40, descent=10 and bounds.bottom=30 this gives
            // (10+200-40)/2-15=70.
            tranY = (fm.descent + y + y + fm.ascent) / 2 - b.getBounds().bottom / 2; // vertical center align
        }

        canvas.translate(x, tranY);
        b.draw(canvas);
        canvas.restore();

    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Example: font top -48 and bottom 12 give height 60 and centerY 15, and a 40 px
            // drawable gives half 20, so ascent becomes -35 and descent 5. The line is then
            // exactly the drawable's height, with its middle 15 px above the baseline.
            int centerY = fontHeight / 4;
            int halfDrHeight = drHeight / 2;

            int dy = halfDrHeight - centerY;
            fm.ascent = -(halfDrHeight + centerY);
            fm.descent = dy;
            fm.top = fm.ascent;
            fm.bottom = dy;
        }

        return rect.right;
    }

}
