/*
 * Grid adapter that shows string image sources as center-cropped, rounded thumbnails loaded
 * through Glide.
 */
package com.rensatro.tklive.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rensatro.tklive.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R

class ShareImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_material_image) {
    /**
     * Margins are set once per created holder, not on each bind; 2dp on every side leaves 4dp
     * between neighbouring tiles.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, i: Int) {
        super.onItemViewHolderCreated(viewHolder, i)
        val space = DensityUtils.dp2px(2)
        val params = viewHolder.getView<View>(R.id.ivPic).layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(space, space, space, space)
    }

    /**
     * CenterCrop runs before RoundedCorners, so the 4dp corners are cut on the cropped image
     * rather than the source.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(holder.itemView.context)
            .load(item)
            .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4)))
            .into(holder.getView<ImageView>(R.id.ivPic))
    }

}
