/*
 * Adds an 8dp gap above every list item except the last one.
 */
package com.rensatro.tklive.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.DensityUtils

class LiveMatchFragmentOnViewCreatedClosure internal constructor(): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // 除最后一项外，顶部留出间距
        if (position != parent.adapter!!.itemCount - 1) {
            outRect.top = DensityUtils.dp2px(8)
        }
    }
}
