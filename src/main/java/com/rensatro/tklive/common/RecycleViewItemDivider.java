/*
 * Draws a solid divider after items in a RecyclerView and reserves space for it. getItemOffsets
 * and onDraw both ask hasDivider, so the gap left after an item and the bar painted in it always
 * agree: size pixels below each item in vertical mode, or to its right otherwise. The margins
 * shorten the bar along the cross axis. showLastDivider decides whether the final adapter item
 * gets one; both settings are read on every layout and draw pass.
 */
package com.rensatro.tklive.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：指定方向、粗细和颜色，可留两端边距，最后一项之后默认不画
 */
public class RecycleViewItemDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int marginStart;
    private int marginEnd;
    private boolean showLastDivider;

    public RecycleViewItemDivider(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMargin(int start, int end) {
        marginStart = start;
        marginEnd = end;
    }

    public void setShowLastDivider(boolean show) {
        showLastDivider = show;
    }

    /**
     * An item qualifies only if it still has an adapter position (views being removed report
     * NO_POSITION) and, unless showLastDivider is set, it is not the last item: with 5 items,
     * positions 0 to 3 get a divider and 4 does not.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (showLastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Items without a divider get a zero inset, so the last item sits flush with the end of
        // the list.
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            // The bar fills the gap reserved in getItemOffsets, starting at the child's bottom
            // edge and running between the parent's padding plus the margins: with width 1080, no
            // padding, margins 30 and 30, size 1 and a child bottom of 200, it covers x 30 to 1050
            // and y 200 to 201.
            if (orientation == RecyclerView.VERTICAL) {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft() + marginStart, top,
                        parent.getWidth() - parent.getPaddingRight() - marginEnd, top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop() + marginStart,
                        left + size, parent.getHeight() - parent.getPaddingBottom() - marginEnd, paint);
            }
        }
    }
}
