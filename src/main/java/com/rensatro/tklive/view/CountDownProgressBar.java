/*
 * Circular countdown: start animates remaining linearly from 1 to 0 over the given duration and
 * redraws each frame. onDraw paints a translucent full track plus an arc proportional to
 * remaining. Each start cancels any earlier countdown first. Cancelling, including on detach,
 * suppresses the finish callback, so onFinish runs only when the animation completes on its own.
 */
package com.rensatro.tklive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 圆环倒计时：底环为半透明白色，剩余时间用第二颜色的圆弧表示，倒计时结束后回调
 */
public class CountDownProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Null whenever no countdown is running; cancel resets it.
     */
    private ValueAnimator animator;
    /** 剩余比例，1 到 0 */
    private float remaining = 1f;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float stroke = SizeUtils.dp2px(3);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x4DFFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public void setSecondColor(@ColorInt int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * 开始倒计时，结束（未被取消）时执行 onFinish
     */
    public void start(long durationMs, @Nullable final Runnable onFinish) {
        // ValueAnimator.cancel also fires onAnimationEnd; the canceled flag below keeps the
        // previous countdown's onFinish from running.
        cancel();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            remaining = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per animator, so cancelling an old countdown never affects a new one.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && onFinish != null) onFinish.run();
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator and its callbacks once the view leaves the window.
        cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        // The oval is the centered square inset by half the stroke so the stroke is not clipped;
        // e.g. 100x60 with stroke 9 gives 24.5,4.5 to 75.5,55.5.
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at the top and sweeps clockwise; remaining 0.25 draws 90 degrees.
        canvas.drawArc(oval, -90, 360 * remaining, false, progressPaint);
    }
}
