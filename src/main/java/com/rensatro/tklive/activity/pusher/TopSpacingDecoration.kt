/*
 * Gives every RecyclerView item a 4 dp gap above it, converted to pixels on each offset pass,
 * leaving the other sides at zero.
 */
package com.rensatro.tklive.activity.pusher

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.rensatro.tklive.DensityUtils

/**距离顶部的间隔*/
class TopSpacingDecoration: RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        outRect.top = DensityUtils.dp2px(4)
    }
}
