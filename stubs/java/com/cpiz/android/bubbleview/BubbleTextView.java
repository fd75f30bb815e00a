/*
 * Stand-in for BubbleView's BubbleTextView (com.cpiz.bubbleview:bubbleview, jcenter/JitPack only, not served
 * here): text in a dark rounded bubble (the real default fill) whose arrow points at a target view. setArrowTo() puts the arrow on
 * the side facing the target (below the bubble, unless the target lies above it) and keeps room for it in
 * the padding; the arrow is drawn at the target's centre, as far as the bubble's corners allow.
 */
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class BubbleTextView extends TextView {
    private final float density = getResources().getDisplayMetrics().density;
    private final float arrowHeight = 6 * density;
    private final float arrowWidth = 12 * density;
    private final float radius = 4 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    private final int[] basePadding;
    private View arrowTo;
    private boolean arrowUp;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xCC000000);
        setBackground(null);
        basePadding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        applyPadding();
    }

    public float getArrowHeight() {
        return arrowHeight;
    }

    public void setArrowTo(View target) {
        arrowTo = target;
        int[] targetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        getLocationOnScreen(location);
        boolean up = targetLocation[1] + target.getHeight() <= location[1];
        if (up != arrowUp) {
            arrowUp = up;
            applyPadding();
        }
        invalidate();
    }

    private void applyPadding() {
        int arrow = (int) arrowHeight;
        setPadding(basePadding[0], basePadding[1] + (arrowUp ? arrow : 0), basePadding[2], basePadding[3] + (arrowUp ? 0 : arrow));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        RectF body = new RectF(0, arrowUp ? arrowHeight : 0, w, arrowUp ? h : h - arrowHeight);
        float x = w / 2;
        if (arrowTo != null) {
            int[] target = new int[2];
            arrowTo.getLocationOnScreen(target);
            getLocationOnScreen(location);
            x = target[0] + arrowTo.getWidth() / 2f - location[0];
        }
        x = Math.max(radius + arrowWidth / 2, Math.min(w - radius - arrowWidth / 2, x));
        path.reset();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        float base = arrowUp ? body.top : body.bottom;
        path.moveTo(x - arrowWidth / 2, base);
        path.lineTo(x, arrowUp ? 0 : h);
        path.lineTo(x + arrowWidth / 2, base);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
