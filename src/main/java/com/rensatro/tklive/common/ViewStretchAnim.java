/*
 * Animates a view's layout width between two pixel values that are set through chained calls and
 * run by start(). Each start() builds a fresh ValueAnimator from the current fields and writes
 * every animated value into the view's layout params. It also forwards the animation's start and
 * end to the optional AnimListener.
 */
package com.rensatro.tklive.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 改变视图宽度的动画（展开、收起）：with(view).range(from, to).duration(ms).listener(l).start()
 */
public class ViewStretchAnim {

    /**
     * 动画开始、结束的回调，按需重写
     */
    public static class AnimListener {
        public void onAnimStart(Animator animator) {
        }

        public void onAnimEnd(Animator animator) {
        }
    }

    private final View view;
    private int from;
    private int to;
    /**
     * Length in milliseconds used when duration() is not called.
     */
    private long duration = 300;
    private AnimListener listener;

    private ViewStretchAnim(View view) {
        this.view = view;
    }

    public static ViewStretchAnim with(View view) {
        return new ViewStretchAnim(view);
    }

    public ViewStretchAnim range(int from, int to) {
        this.from = from;
        this.to = to;
        return this;
    }

    public ViewStretchAnim duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewStretchAnim listener(AnimListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // With range(0, 300), the width passes through whole-pixel steps from 0 to 300 over
            // the duration; reapplying the params is what makes the parent lay the view out again
            // at each new width.
            params.width = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onAnimStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when the animator is cancelled, because a ValueAnimator ends after
                // a cancel.
                if (listener != null) listener.onAnimEnd(animation);
            }
        });
        animator.start();
    }
}
