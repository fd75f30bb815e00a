/*
 * Draws a loading indicator: a red filled circle with three white rounded bars that rise and fall,
 * driven by a ValueAnimator that starts in the constructor. Each animation frame stores the
 * animated fraction and invalidates the drawable, and draw() turns that fraction into bar tops.
 * The geometry is computed once from a fixed 15dp size and drawn at absolute coordinates from 0 to
 * that size, not from getBounds(). setVisible cancels the animation when hidden and starts it
 * again when shown.
 */
package com.rensatro.tklive.common;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;

public class BarLoadingDrawable extends Drawable {
    /**
     * Converted to pixels once, when the class loads; it is the circle's diameter and the unit for
     * all bar geometry.
     */
    private static final int size = SizeUtils.dp2px(15f);
    private final Paint redPaint;
    private final Paint whitePaint;
    private final ValueAnimator animator;

    public BarLoadingDrawable() {
        redPaint = new Paint();
        redPaint.setColor(Color.parseColor("#FFFF3345"));
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);
        redPaint.setDither(true);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);
        whitePaint.setDither(true);

        computeDimensions();

        // 500 ms per pass, reversing forever, so progress sweeps 0 to 1 to 0 continuously.
        animator = new ValueAnimator();
        animator.setDuration(500);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setFloatValues(0, 1);
        animator.addUpdateListener(this::onProgressUpdate);
        animator.start();
    }

    private float barWidth;
    private float maxBarHeight;
    private float baseY;
    private float bottomY;
    private float topLimitY;
    private float progress;
    private float lastProgress;
    private boolean rising;
    private float barX;

    /**
     * The sine terms cancel, so a is size/2; with size 100px the bars are 10 wide at x 25, 45 and
     * 65, their tops range from 25 to 65, and all share the bottom edge at 75.
     */
    private void computeDimensions() {
        float a = (float) (size / 2f / Math.sin(Math.toRadians(45)) / 2f *
                            Math.sin(Math.toRadians(45)) * 2);
        barX = a / 2f;
        baseY = a / 2f;
        maxBarHeight = a;
        barWidth = (a / 5f);
        bottomY = a / 2f + a;
        topLimitY = a / 2f + a * 4f / 5f;
    }

    private void onProgressUpdate(ValueAnimator animator) {
        progress = (float) animator.getAnimatedValue();
        // Because the animator reverses, progress decreases on alternate passes; this flag lets
        // the middle bar tell which way it is moving.
        rising = progress > lastProgress;
        lastProgress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, redPaint);

        float l = barX;
        // Progress 0 gives the left bar its highest top at baseY, and progress 1 lowers the top to
        // topLimitY; the right bar does the opposite.
        float t1 = baseY + progress * maxBarHeight * 4f / 5f;
        float r = l + barWidth;
        canvas.drawRoundRect(l, t1, r, bottomY, barWidth / 2, barWidth / 2, whitePaint);

        // The middle bar trails the left one by a third of maxBarHeight and is folded back once it
        // would pass topLimitY; with size 100 and progress 1 while rising, t1 is 65 and t2 is
        // 81.7, reflected to 48.3, and the falling formula also gives 48.3 at progress 1.
        float t2 = t1 + 1 * maxBarHeight / 3f;
        if (t2 > topLimitY) {
            if (rising) {
                t2 = topLimitY - (t2 - topLimitY);
            } else {
                t2 = baseY + (progress - 5f / 12f) * maxBarHeight * 4f / 5f;
            }
        }
        float l2 = r + barWidth;
        float r2 = l2 + barWidth;
        canvas.drawRoundRect(l2, t2, r2, bottomY, barWidth / 2, barWidth / 2, whitePaint);

        float t3 = baseY + (1-progress) * maxBarHeight * 4f / 5f;
        float l3 = r2 + barWidth;
        float r3 = l3 + barWidth;
        canvas.drawRoundRect(l3, t3, r3, bottomY, barWidth / 2, barWidth / 2, whitePaint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            // Checking isStarted keeps a running animation from being restarted at zero.
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
        }
        return changed;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
