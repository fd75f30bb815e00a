/*
 * Binds each ShortVideo into a list row. Ordinary posts get a caption, thumbnail, avatar, like,
 * follow and share controls and a product or activity banner. Items carrying an adv object hide
 * all of that and show an ad view instead. Video posts (type 3) get a new FullScreenVideoView
 * whose source goes through TKApplication.cacheProxy. At the end of convert, any media view
 * replaces the contents of the row's video_layout. setContext must be called before rows are
 * bound, because convert dereferences mContext with !! for like icons and ad views, and
 * createVideoView hands it to the video view.
 */
package com.rensatro.tklive.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.tklive.TKApplication
import com.rensatro.tklive.model.AttacheMent
import com.rensatro.tklive.model.ShortVideo
import com.rensatro.tklive.view.FullScreenVideoView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R

class ShortVideoAdapter : BaseQuickAdapter<ShortVideo, BaseViewHolder>(R.layout.adapter_video_item) {
    /**
     * Null until setContext is called.
     */
    private var mContext: Context? = null

    init {
        // Registering these ids lets taps on the follow, like, avatar, WeChat, share and banner
        // views reach the adapter's child click listener instead of only the whole row.
        addChildClickViewIds(R.id.igvFocus, R.id.tvLike, R.id.head_icon, R.id.tvWx, R.id.tvShare, R.id.product_bg)
    }

    fun setContext(context: Context?) {
        this.mContext = context
    }


    /**
     * A fresh view is built on every bind of a video item, sized to fill the video_layout
     * FrameLayout and centred in it.
     */
    private fun createVideoView(): FullScreenVideoView {
        val view = FullScreenVideoView(mContext)

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        params.gravity = Gravity.CENTER

        view.layoutParams = params
        return view
    }


    /**
     * Two paths depend on adv: null means a user post, non-null means an ad row. Both paths set
     * only the views they need, and the final block attaches whatever mediaView ended up holding.
     */
    override fun convert(holder: BaseViewHolder, item: ShortVideo) {

        var mediaView: View? = null
        if (item.adv == null) {
            if (item.is_official() == 1) {//是官方
                holder.setVisible(R.id.tvLike, false)
                holder.setVisible(R.id.igvFocus, false)
                holder.setVisible(R.id.tvWx, false)
                holder.setVisible(R.id.head_icon, false)
                holder.setVisible(R.id.tvShare, false)
            } else {
                holder.setVisible(R.id.tvLike, true)
                // setGone hides the follow button when the author is already followed, so it shows
                // only for unfollowed authors.
                holder.setGone(R.id.igvFocus, item.is_focus())
                // A missing side, qrcode or show flag counts as false, so tvWx is removed.
                val isWx = item.side?.qrcode?.show ?: false
                if (isWx) {
                    holder.setGone(R.id.tvWx, false)
                } else {
                    holder.setGone(R.id.tvWx, true)
                }
                holder.setVisible(R.id.head_icon, true)
                holder.setVisible(R.id.tvShare, true)
                holder.setText(R.id.tvLike, item.praise.toString())
                if (item.is_praise()) {
                    // setCompoundDrawables does not size the drawable itself, so the bounds are
                    // set to its minimum size first or the icon would not appear.
                    val likeIcon = mContext!!.resources.getDrawable(R.mipmap.heart_icon_red)
                    likeIcon.setBounds(0, 0, likeIcon.minimumWidth, likeIcon.minimumHeight)
                    holder.getView<TextView>(R.id.tvLike).setCompoundDrawables(null, likeIcon, null, null)
                } else {
                    val likeIcon = mContext!!.resources.getDrawable(R.mipmap.heart_icon)
                    likeIcon.setBounds(0, 0, likeIcon.minimumWidth, likeIcon.minimumHeight)
                    holder.getView<TextView>(R.id.tvLike).setCompoundDrawables(null, likeIcon, null, null)
                }
            }
            holder.setVisible(R.id.img_thumb, true)
            holder.setVisible(R.id.tvNickname, true)
            // The caption reads as "@name: content".
            holder.setText(R.id.tvNickname, "@" + item.author?.name + ": " + item.content)

            // attachment[0] is read unguarded here and for video sizing, so a post with an empty
            // attachment list throws.
            Glide.with(holder.itemView)
                .load(item.attachment[0].snapshot).centerCrop().into(holder.getView<ImageView>(R.id.img_thumb))
            Glide.with(holder.itemView)
                .load(item.author?.thumb_pic).centerCrop().into(holder.getView<ImageView>(R.id.head_icon))

            holder.setVisible(R.id.img_thumb, true)
            // Only type 3 gets a video view. For other types mediaView stays null and nothing is
            // added to video_layout.
            if (item.type == 3) {
                val videoView = createVideoView()
                // The attachment's real height and width are passed as Ints, converted with toInt.
                videoView.videoRealH = item.attachment[0].height.toInt()
                videoView.videoRealW = item.attachment[0].width.toInt()
                // The video is played through the URL returned by the app's cache proxy rather
                // than from videoTjUrl directly.
                videoView.setVideoPath(TKApplication.cacheProxy.getProxyUrl(item.videoTjUrl))
                mediaView = videoView
            } else {
                mediaView = null
            }
            // With no products, the banner stays hidden unless group_activity is present. In that
            // case it shows the activity title with the profit_icon_5 icon.
            if (item.product.isEmpty()) {
                holder.setVisible(R.id.product_bg, false)

                item.group_activity?.run {
                    holder.setText(R.id.product_title, title)
                    holder.setVisible(R.id.product_bg, true)
                    holder.setBackgroundResource(R.id.product_bg, R.drawable.shape_profit_1)
                    holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_5)
                }
            } else {
                var title = ""
                holder.setVisible(R.id.product_bg, true)
                holder.setBackgroundResource(R.id.product_bg, R.drawable.shape_profit_1)
                // product_type chooses the icon and which field of product[0] becomes the title.
                // For example, type 5 with status 4 shows "status_txt   title" on the shape_live_2
                // background.
                when (item.product_type) {
                    0 -> {
                        title = item.product[0]?.name ?: ""
                        holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_1)
                    }
                    1 -> {
                        title = item.product[0]?.title ?: ""
                        holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_2)
                    }
                    2 -> {
                        title = item.product[0]?.name ?: ""
                        holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_3)
                    }
                    3 -> {
                        title = "我的二维码"
                        holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_6)
                    }
                    5 -> {
                        title = "${item.product[0]?.status_txt}   ${item.product[0]?.title}"
                        holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_7)
                        when(item.product[0]?.status){
                            1 -> holder.setBackgroundResource(R.id.product_bg, R.drawable.shape_live_1)
                            4 -> holder.setBackgroundResource(R.id.product_bg, R.drawable.shape_live_2)
                            5 -> holder.setBackgroundResource(R.id.product_bg, R.drawable.shape_live_3)
                            else -> holder.setBackgroundResource(R.id.product_bg, R.drawable.shape_live_0)
                        }
                    }
                    8 -> {
                        // Type 8 prefers title and falls back to name, then to an empty string.
                        title = item.product[0]?.title ?: (item.product[0]?.name ?: "")
                        holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_1)
                    }
                    else -> {
                        title = item.product[0]?.title ?: ""
                        holder.setImageResource(R.id.product_icon, R.mipmap.profit_icon_5)
                    }
                }
                holder.setText(R.id.product_title, title)
            }

        } else {
            holder.setVisible(R.id.tvNickname, false)//item名称
            holder.setVisible(R.id.tvLike, false)
            holder.setVisible(R.id.igvFocus, false)
            holder.setVisible(R.id.tvWx, false)
            holder.setVisible(R.id.img_thumb, false)
            holder.setVisible(R.id.head_icon, false)//头像
            holder.setVisible(R.id.tvShare, false)

            // The ad view comes from adv itself, built with the stored context.
            mediaView = item.adv!!.getExpressAdView(mContext!!)


            holder.setVisible(R.id.img_thumb, false)
            holder.setVisible(R.id.product_bg, false)
        }
        // The container is emptied so rows do not stack old media. The view is detached from any
        // previous parent because Android throws when adding a view that already has one.
        if (mediaView != null) {
            val viewVideo: FrameLayout? =
                holder.getView(R.id.video_layout)
            if (viewVideo != null) {
                viewVideo.removeAllViews()
            }
            if (mediaView.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }
            holder.getView<FrameLayout>(R.id.video_layout)?.addView(mediaView)
        }
    }
}
