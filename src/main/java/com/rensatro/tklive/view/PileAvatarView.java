/*
 * Draws a row of overlapping avatar views made by a caller-supplied Adapter. setAvatars rebuilds
 * the children from a list of strings, capped at maxCount, and does nothing until setAdapter has
 * run. onMeasure forces every child to a square twice avatarSize wide, and onLayout places each
 * following child one overlapRatio of a width further right. Children built by setAvatars end up
 * in list order from the left in both directions; leftToRight only decides which end is drawn on
 * top.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sdyjjj.yjys.R;

import java.util.List;

public class PileAvatarView extends ViewGroup {

    /**
     * Creates and binds one view per avatar string; setAvatars returns early while this is null.
     */
    private Adapter adapter;
  
    /**
     * Half the side of each child in pixels; defaults to 13 dp.
     */
    private int avatarSize;
    /**
     * Fraction of a child's width that each following child adds: 0.5 by default, so neighbours
     * cover half of each other.
     */
    private float overlapRatio;
    /**
     * Caps how many avatars setAvatars keeps and how many children count toward the measured
     * width.
     */
    private int maxCount;
    /**
     * Decides both the binding order in setAvatars and the order in which onLayout walks the
     * children.
     */
    private boolean leftToRight;
    private int overlapOffset;

    public PileAvatarView(Context context) {
        this(context, null);
    }

    public PileAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PileAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Uses the system display density and adds 0.5 to round: 13 dp at density 2.75 gives 35.75 +
     * 0.5 = 36.25, stored as 36.
     */
    private static int dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PileAvatarView);
        if (typedArray == null) return;

        avatarSize = typedArray.getDimensionPixelSize(R.styleable.PileAvatarView_pileAvatarSize, dpToPx(13));
        overlapRatio = typedArray.getFloat(R.styleable.PileAvatarView_pileOverlapRatio, .5f);
        maxCount = typedArray.getInteger(R.styleable.PileAvatarView_pileMaxCount, 3);
        leftToRight = typedArray.getBoolean(R.styleable.PileAvatarView_pileLeftToRight, true);
        typedArray.getBoolean(R.styleable.PileAvatarView_pileOverlapAbove, true);
        typedArray.recycle();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Trims existing children immediately. The loop count uses the child count from before any
     * removal. With leftToRight, removal starts at index 0; otherwise it starts at the last index.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;

        int childCount = getChildCount();
        if (childCount > this.maxCount) {
            for (int i = 0; i < childCount - this.maxCount; i++) {
                // 需要移除左边的时候，移除第一个View
                if (leftToRight) {
                    removeViewAt(0);
                } else {
                    // 需要移除右边边的时候，移除最后一个View
                    removeViewAt(getChildCount() - 1);
                }
            }
        }
    }

    public void setAvatars(List<String> newAvatars) {
        if (newAvatars == null || adapter == null) return;

        removeAllViews();

        // Keeps the first maxCount items of the caller's list.
        List<String> avatars = maxCount < newAvatars.size() ? newAvatars.subList(0, maxCount) : newAvatars;

        int size = avatars.size();
        for (int i = 0; i < size; i++) {
            View view = adapter.createView(this);
            // When not leftToRight, child i gets item size-i-1, so the last child holds the first
            // item. onLayout walks the children backwards, which puts that item leftmost again.
            // Because later children draw on top, the left avatars cover their right neighbours.
            if (leftToRight) {
                adapter.bindView(view, avatars.get(i));
            } else {
                adapter.bindView(view, avatars.get(size - i - 1));
            }
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int totalWidth = 0;
        int childCount = getChildCount();
        int maxHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Overrides any size the adapter set, so each child becomes a square of avatarSize*2.
            lp.width = lp.height = avatarSize * 2;
            child.setLayoutParams(lp);

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Example: 52 px children with ratio 0.5 give 52 + 26 + 26 = 104 px for three; +=
            // casts the float product back to int.
            if (i < maxCount) {
                if (i == 0) {
                    totalWidth += width;
                } else {
                    totalWidth += width * overlapRatio;
                }
            }
            maxHeight = Math.max(maxHeight, height);
        }

        int heightResult = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight;
        int widthResult = widthMode == MeasureSpec.EXACTLY ? widthSize : totalWidth;
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Both edges start at minus overlapOffset, which shifts the whole row left by that amount.
        int leftOffset = -overlapOffset;
        int rightOffset = -overlapOffset;

        for (int i = 0; i < childCount; i++) {
            View child;
            if (leftToRight) {
                child = getChildAt(i);
            } else {
                child = getChildAt(childCount - i - 1);
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Trace with 52 px children and ratio 0.5: the bounds run 0–52, 26–78 and 52–104,
            // matching the width onMeasure reports.
            if (i == 0) {
                rightOffset += width;
            } else {
                rightOffset += width * overlapRatio;
            }

            child.layout(leftOffset, 0, rightOffset, height);
            leftOffset += width * overlapRatio;
        }
    }

    public abstract static class Adapter {
        public abstract View createView(@NonNull ViewGroup parent);

        public abstract void bindView(@NonNull View view, String avatar);
    }
}
