/*
 * Stand-in for Android-ExpandIcon (com.github.zagum:Android-ExpandIcon, not served here):
 * a chevron that points down (more) or up (less); switchState() turns it over, animated.
 * Left at wrap_content it is 24dp square; like the real one it draws in black by default.
 */
package com.github.zagum.expandicon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ExpandIconView extends View {
    private static final int MORE = 0;
    private static final int LESS = 1;
    private static final long ANIMATION_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = MORE;
    /** -1 for the "more" chevron (pointing down), 1 for "less" (pointing up), in between while turning. */
    private float fraction = -1;
    private ValueAnimator animator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void switchState() {
        state = state == MORE ? LESS : MORE;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(fraction, state == MORE ? -1 : 1);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float half = side * 0.3f;
        float rise = side * 0.15f * fraction;
        paint.setStrokeWidth(side / 12);
        canvas.drawLine(cx - half, cy + rise, cx, cy - rise, paint);
        canvas.drawLine(cx, cy - rise, cx + half, cy + rise, paint);
    }
}
