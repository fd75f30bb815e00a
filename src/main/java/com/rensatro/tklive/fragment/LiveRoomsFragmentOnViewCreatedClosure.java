/*
 * Fills the passed Rect in place for each item, converting the fixed dp sizes to pixels on every
 * call rather than caching them.
 */
package com.rensatro.tklive.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.DensityUtils;

/**
 * Adds horizontal and top spacing around each live room item.
 */
public final class LiveRoomsFragmentOnViewCreatedClosure extends RecyclerView.ItemDecoration {
    LiveRoomsFragmentOnViewCreatedClosure() {
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int sideMargin = DensityUtils.dp2px(15);
        rect.left = sideMargin;
        rect.right = sideMargin;
        // Bottom is never set here, so the gap between rows comes only from this top offset.
        rect.top = DensityUtils.dp2px(8);
    }
}
