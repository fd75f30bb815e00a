/*
 * Replaces a text range with the same text drawn over a rounded-rectangle background. It can also
 * apply its own text size, horizontal padding and a background shorter than the line. getSize
 * reports the measured width plus padding; draw reuses that width for the background and then
 * draws the text, centring it vertically on the line when a text size is set.
 */
package com.rensatro.tklive.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundBackgroundSpan extends ReplacementSpan {
    private int backgroundColor = 0;
    private int textColor = 0;
    private int cornerRadius = 8;
    private int horizontalPadding = 0;
    private float verticalScale = 1f;
    private float textSize;

    public RoundBackgroundSpan(int backgroundColor, int textColor, int cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
        this.textColor = textColor;
    }

    public void setVerticalScale(@FloatRange(from = 0, to = 1, fromInclusive = false) float value) {
        verticalScale = value;
    }

    public void setHorizontalPadding(int value) {
        horizontalPadding = value;
    }

    public void setTextSize(float value) {
        textSize = value;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        // Sets the size on the shared paint itself, so it carries into draw; fm is left untouched,
        // so line height still comes from the surrounding text.
        if (textSize != 0) paint.setTextSize(textSize);
        return Math.round(paint.measureText(text, start, end)) + horizontalPadding * 2;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int len = getSize(paint, text, start, end, null);
        // Shrinks the background equally at top and bottom: a 40px line with verticalScale 0.5
        // gives offset 10, so the rectangle runs from top+10 to bottom-10.
        int offset = Math.round((bottom - top) * (1 - verticalScale) / 2);
        RectF oval = new RectF(x, top + offset, x + len, bottom - offset);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);

        paint.setColor(textColor);
        if (textSize != 0) {
            paint.setTextSize(textSize);
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // Moves the baseline so the glyph box centre, y+(ascent+descent)/2, lands on the line
            // centre; with top 0, bottom 40, y 30, ascent -20 and descent 5, the centre is 22
            // against 20, so y becomes 28.
            y = y - ((y + y + metrics.ascent + metrics.descent >> 1) - (top + bottom >> 1));
            canvas.drawText(text, start, end, x + horizontalPadding, y, paint);
        } else {
            canvas.drawText(text, start, end, x + horizontalPadding, y, paint);
        }
    }

}
