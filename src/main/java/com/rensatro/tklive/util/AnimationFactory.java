/*
 * Builds ready-made view animations through one shared instance, and each call returns a new
 * animation with its duration set. The alpha, scale and translate builders also set a start delay,
 * and scale and translate slow down toward their end. Rotation and scale pivot on the view's
 * centre.
 */
package com.rensatro.tklive.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationFactory {

    public static final AnimationFactory instance = new AnimationFactory();

    private AnimationFactory() {}

    public final AlphaAnimation createAlphaAnimation(float from, float to, long duration, long offset) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setStartOffset(offset);
        return animation;
    }

    /**
     * The view turns from one angle to the other, in degrees, around its own centre, with no start
     * offset and the default interpolator.
     */
    public final RotateAnimation createRotateAnimation(long duration, int from, float to) {
        RotateAnimation rotateAnimation = new RotateAnimation(
                from, to,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(duration);
        return rotateAnimation;
    }

    /**
     * The same from and to factors apply to both axes, so the view scales evenly; for example, 0.5
     * to 1.0 grows it from half size about its centre.
     */
    public final ScaleAnimation createScaleAnimation(long duration, float from, float to, long offset) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                from, to,
                from, to,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5F,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setStartOffset(offset);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    public final TranslateAnimation createTranslateAnimation(long duration, float xFrom, float xTo, float yFrom, float yTo, long offset) {
        // This constructor treats the four values as absolute pixel offsets from the view's
        // current position, not as fractions of its size.
        TranslateAnimation translateAnimation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setStartOffset(offset);
        return translateAnimation;
    }
}
