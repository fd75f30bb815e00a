/*
 * Draws a filled triangle that spans the whole view, pointing the way orientation says: 0 up, 1
 * down, 2 left, 3 right. type sets the proportions in onMeasure: 0 makes the base twice the
 * height, and any other value makes the height the base times sin 60°. The path is rebuilt from
 * the current size on each draw. setOrientation and setType therefore only store the value and
 * request a new layout.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.sdyjjj.yjys.R;

public class TriangleView extends View {

    private final Paint fillPaint = new Paint();
    private final Path trianglePath = new Path();
    private int type;
    private int orientation;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleView, defStyleAttr,
                defStyleRes);
        type = a.getInt(R.styleable.TriangleView_triangleType, 0);
        orientation = a.getInt(R.styleable.TriangleView_triangleOrientation, 0);
        @ColorInt int color = a.getColor(R.styleable.TriangleView_triangleColor, Color.WHITE);
        a.recycle();
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
    }

    /**
     * An orientation outside 0 to 3 leaves the path empty, so nothing is drawn.
     */
    private void updatePath() {
        int width = getWidth();
        int height = getHeight();
        trianglePath.reset();
        if (orientation == 0) {
            trianglePath.moveTo(0, height);
            trianglePath.lineTo(width / 2.f, 0);
            trianglePath.lineTo(width, height);
        } else if (orientation == 1) {
            trianglePath.moveTo(0, 0);
            trianglePath.lineTo(width / 2.f, height);
            trianglePath.lineTo(width, 0);
        } else if (orientation == 2) {
            trianglePath.moveTo(width, 0);
            trianglePath.lineTo(0, height / 2.f);
            trianglePath.lineTo(width, height);
        } else if (orientation == 3) {
            trianglePath.moveTo(0, 0);
            trianglePath.lineTo(width, height / 2.f);
            trianglePath.lineTo(0, height);
        }
        trianglePath.close();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePath();
        canvas.drawPath(trianglePath, fillPaint);

    }

    /**
     * The default is 16dp by 8dp and applies when neither dimension is EXACTLY. An exact width
     * takes precedence over an exact height, and the other side is derived from it. With type 1
     * and width 100, the height is (int) 86.6 = 86; with type 0 and height 40, the width is 80.
     * For orientations 2 and 3 the two results are swapped, so the base runs vertically.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int measuredHeight = measuredWidth / 2;
        if (widthMode == MeasureSpec.EXACTLY) {
            if (type == 0) {
                measuredWidth = widthSize;
                measuredHeight = measuredWidth / 2;
            } else {
                measuredWidth = widthSize;
                measuredHeight = (int) (measuredWidth * Math.sin(Math.toRadians(60)));
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            if (type == 0) {
                measuredHeight = heightSize;
                measuredWidth = 2 * measuredHeight;
            } else {
                measuredHeight = heightSize;
                measuredWidth = (int) (measuredHeight / Math.sin(Math.toRadians(60)));
            }

        }
        if (orientation == 2 || orientation == 3) {
            int t = measuredWidth;
            measuredWidth = measuredHeight;
            measuredHeight = t;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Only invalidates, since color does not affect size.
     */
    public void setColor(@ColorInt int color) {
        this.fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Needs a new layout because orientations 2 and 3 swap the measured width and height.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    /**
     * Needs a new layout because type changes the measured aspect ratio.
     */
    public void setType(int type) {
        this.type = type;
        requestLayout();
    }

}
