/*
 * Draws a horizontal progress bar with a rounded, pill-shaped bubble that shows the current
 * integer value at the end of the filled part. The constructor reads colors, text size, bar height
 * and bubble paddings from styled attributes and then builds the paints from them. onSizeChanged
 * lays out the track and the bubble's vertical extent. onDraw recomputes the filled width from
 * value, minValue and maxValue on every pass, then drawBubble places the bubble over it. The
 * setters only clamp and store their values and call invalidate, so size-dependent geometry is
 * refreshed by the next layout or draw.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.sdyjjj.yjys.R;

public class TaskValueBar extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint bubblePaint;
    private Paint textPaint;
    private @ColorInt
    int textColor = Color.WHITE;
    /**
     * Holds a default in sp until the constructor runs; from then on it holds pixels, either from
     * the attribute or from converting this default.
     */
    private int textSize = 10;
    /**
     * Default in dp that the constructor replaces with a pixel value; onSizeChanged and onDraw
     * treat it as pixels.
     */
    private int barHeight = 6;
    private @ColorInt
    int trackColor = 0xFFF3F4F6;
    private @ColorInt
    int progressColor = 0xFFFF3345;
    private @ColorInt
    int bubbleColor = 0xFFFF3345;
    /**
     * Defaults in dp that the constructor converts to pixels; they pad the value text inside the
     * bubble.
     */
    private int bubbleStartPadding = 2, bubbleTopPadding = 2, bubbleEndPadding = 2, bubbleBottomPadding = 2;
    private int maxValue = 100;
    /**
     * Only the upper bound is enforced, by setMaxValue and setProgress.
     */
    private int value = 0;
    /**
     * Value at which the bar is empty; onDraw subtracts it from both value and maxValue.
     */
    private int minValue = 0;

    public TaskValueBar(Context context) {
        this(context, null);
    }

    public TaskValueBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskValueBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * initPaints runs last because it copies the resolved colors and text size into the paints,
     * and it also fills textBounds, which the minimum-size getters read during measuring.
     */
    public TaskValueBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TaskValueBar, defStyleAttr,
                defStyleRes);
        textColor = a.getColor(R.styleable.TaskValueBar_valueTextColor, textColor);
        textSize = a.getDimensionPixelSize(R.styleable.TaskValueBar_valueTextSize, (int) spToPx(textSize));
        barHeight = a.getDimensionPixelSize(R.styleable.TaskValueBar_barHeight, dpToPx(barHeight));
        trackColor = a.getColor(R.styleable.TaskValueBar_trackColor, trackColor);
        progressColor = a.getColor(R.styleable.TaskValueBar_progressColor, progressColor);
        bubbleColor = a.getColor(R.styleable.TaskValueBar_bubbleColor, bubbleColor);
        bubbleStartPadding = a.getDimensionPixelSize(R.styleable.TaskValueBar_bubbleStartPadding, dpToPx(bubbleStartPadding));
        bubbleTopPadding = a.getDimensionPixelSize(R.styleable.TaskValueBar_bubbleTopPadding, dpToPx(bubbleTopPadding));
        bubbleEndPadding = a.getDimensionPixelSize(R.styleable.TaskValueBar_bubbleEndPadding, dpToPx(bubbleEndPadding));
        bubbleBottomPadding = a.getDimensionPixelSize(R.styleable.TaskValueBar_bubbleBottomPadding, dpToPx(bubbleBottomPadding));

        a.recycle();
        initPaints();
    }

    /**
     * Truncates toward zero, so 2dp at a density of 2.625 gives 5.25, stored as 5 px.
     */
    private int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private float spToPx(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    /**
     * Lowering the maximum below the current value pulls the value down with it: with value 80,
     * setMaxValue(50) leaves value at 50.
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }
        this.maxValue = maxValue;
        if (value > maxValue) {
            value = maxValue;
        }
        invalidate();
    }

    /**
     * A value above maxValue is stored as maxValue; min is stored unchanged.
     */
    public void setProgress(int min, int value) {
        if (this.value == value && minValue == min) {
            return;
        }
        this.minValue = min;
        if (value > maxValue) {
            this.value = maxValue;
        } else {
            this.value = value;
        }
        invalidate();
    }

    /**
     * Geometry reused across frames so onDraw allocates nothing; onSizeChanged sets it up, onDraw
     * updates progressRect.right and drawBubble updates the bubble's horizontal edges.
     */
    private RectF trackRect = new RectF();
    private RectF progressRect = new RectF();
    private RectF bubbleRect = new RectF();
    private Rect textBounds = new Rect();
    private float barRadius;
    private float bubbleRadius;

    /**
     * The result is the text width plus horizontal bubble padding; measureSize adds the view's own
     * padding on top.
     */
    @Override protected int getSuggestedMinimumWidth() {
        return bubbleStartPadding + bubbleEndPadding + textBounds.width();
    }

    @Override protected int getSuggestedMinimumHeight() {
        return bubbleTopPadding + bubbleBottomPadding + textBounds.height();
    }

    /**
     * The bubble is right-aligned to the end of the fill. When the fill is no wider than the
     * bubble, the bubble is pinned at the start padding so it stays whole. With a fill of 30px and
     * a bubble of 40px it starts at paddingStart; with the fill ending at 200 it spans 160 to 200.
     */
    private void drawBubble(Canvas canvas) {
        float progressWidth = progressRect.width();
        // Refreshed here because the value may have changed since the last layout.
        updateTextBounds();
        float bubbleWidth = this.bubbleStartPadding + this.textBounds.width() + this.bubbleEndPadding;
        if (progressWidth <= bubbleWidth) {
            this.bubbleRect.left = getPaddingStart();
            this.bubbleRect.right = this.bubbleRect.left + bubbleWidth;
        } else {
            this.bubbleRect.left = progressRect.right - bubbleWidth;
            this.bubbleRect.right = this.bubbleRect.left + bubbleWidth;
        }
        canvas.drawRoundRect(this.bubbleRect, bubbleRadius, bubbleRadius, bubblePaint);

        // textPaint is center-aligned, so x is the bubble's horizontal midpoint.
        float textX = this.bubbleRect.right - this.bubbleRect.width() / 2;
        // The baseline is the bubble's center y plus half the ascent-to-descent height minus the
        // descent, which centers that box vertically. With ascent -20, descent 5 and a center of
        // 15, this gives 15 + 12.5 - 5 = 22.5.
        float textY = this.bubbleRect.bottom - this.bubbleRect.height() / 2.f +
                (this.textBounds.bottom - this.textBounds.top) / 2.f - this.textBounds.bottom;
        String valueStr = String.valueOf(value);
        canvas.drawText(valueStr, textX, textY, this.textPaint);
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        bubblePaint = new Paint();
        bubblePaint.setColor(bubbleColor);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setDither(true);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        updateTextBounds();
    }

    /**
     * UNSPECIFIED takes the content size. AT_MOST takes the larger of content and available width,
     * but the smaller of content and available height. EXACTLY takes the given size.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth
                ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        int defaultSize = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
        int result = size;
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                if (isWidth) {
                    result = Math.max(defaultSize, size);
                } else {
                    result = Math.min(defaultSize, size);
                }
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
        }
        return result;
    }

    /**
     * Single digits are measured as two, so 7 is measured as "07" and the bubble keeps the same
     * width from 0 to 9; the drawn text has no leading zero. Height comes from font ascent and
     * descent, not glyph bounds, so it is the same for every digit.
     */
    private void updateTextBounds() {
        String valueStr = String.valueOf(value);
        if (valueStr.length() < 2) {
            valueStr = "0" + valueStr;
        }
        float textWidth = textPaint.measureText(valueStr);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        this.textBounds.left = 0;
        this.textBounds.right = (int) textWidth;
        this.textBounds.top = fontMetrics.ascent;
        this.textBounds.bottom = fontMetrics.descent;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centers the bar vertically: with h 30 and barHeight 6, it spans 12 to 18.
        float startY = (h - barHeight) / 2.f;
        trackRect.set(getPaddingStart(), startY,
                w - getPaddingEnd(), startY + barHeight);
        // The right edge set here is a placeholder; onDraw overwrites it before each draw.
        progressRect.set(getPaddingStart(), startY, 0, startY + barHeight);
        updateTextBounds();
        // Sets only the bubble's vertical extent, from the top padding down by the text height
        // plus vertical bubble padding; drawBubble sets the horizontal edges.
        bubbleRect.set(0, getPaddingTop(), this.textBounds.width(), getPaddingTop() + this.textBounds.height() + bubbleTopPadding + bubbleBottomPadding);
        barRadius = barHeight / 2.f;
        // Half the height as radius makes both bubble ends semicircular.
        bubbleRadius = bubbleRect.height() / 2.f;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(trackRect, barRadius, barRadius, trackPaint);
        // The fill is the fraction (value - min) / (max - min) of the inner width. With width 220,
        // paddings of 10, min 0, value 25 and max 100, the right edge is 10 + 200 * 25 / 100 = 60.
        progressRect.right = getPaddingStart() + (float) ((getWidth() - getPaddingStart() -
                getPaddingEnd()) * (this.value - this.minValue)) / (maxValue - minValue);
        canvas.drawRoundRect(progressRect, barRadius, barRadius, progressPaint);

        drawBubble(canvas);
    }

}
