/*
 * Draws a filled circle in the panelColor attribute's color, defaulting to white. It adds a faint
 * dark outline so light colors stay visible, and a same-colored outer ring while the view is
 * selected.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import com.sdyjjj.yjys.R;

/**
 * 颜色色块：圆形填充 panelColor 指定的颜色，选中时外圈显示一个同色圆环
 */
public class ColorPanelView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The ring's stroke width and the space between ring and fill; both are subtracted from the
     * outer radius to get the fill radius.
     */
    private final int ringWidth = SizeUtils.dp2px(2);
    private final int ringGap = SizeUtils.dp2px(2);
    private int color;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPanelView);
        color = a.getColor(R.styleable.ColorPanelView_panelColor, Color.WHITE);
        a.recycle();

        fillPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(color);
        // 浅色（如白色）在浅色背景上也能看清
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(0x33000000);
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius comes from the padded content box but the circle is centered on the whole view;
        // e.g. 120 px content with 6 px ring and 6 px gap gives outer 60 and inner 48.
        float outer = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float inner = outer - ringWidth - ringGap;
        // When the view is too small for ring plus gap, the fill takes the full radius and the
        // selection ring overlaps it.
        if (inner <= 0) inner = outer;
        if (isSelected()) {
            // A stroke straddles its radius, so half the width is taken off to keep the ring's
            // outer edge at outer.
            canvas.drawCircle(cx, cy, outer - ringWidth / 2f, ringPaint);
        }
        canvas.drawCircle(cx, cy, inner, fillPaint);
        canvas.drawCircle(cx, cy, inner, borderPaint);
    }
}
