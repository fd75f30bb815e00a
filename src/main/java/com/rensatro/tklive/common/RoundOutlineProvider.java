/*
 * Supplies an outline covering the view's current width and height, with the same pixel radius on
 * all four corners, so the corners stay fixed while the size follows the view.
 */
package com.rensatro.tklive.common;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 四个角都为圆角的轮廓，配合 setClipToOutline(true) 裁剪视图
 */
public class RoundOutlineProvider extends ViewOutlineProvider {
    private final int radius;

    public RoundOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
