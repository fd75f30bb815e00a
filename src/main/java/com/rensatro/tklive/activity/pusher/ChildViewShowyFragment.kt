/*
 * Sends each incoming ChatMsg down one of three display paths, chosen by its content type. Gift
 * and reward messages add a banner to giftContainer, which a delayed handler task later removes.
 * Big-gift URLs go into lottieQueue and play one at a time: lottiePlaying and the animation's end
 * or failure callback pull the next URL. Welcome and purchase messages become text views animated
 * across floatingScreenLayout. Every path needs binding, which exists only between onCreateView
 * and onDestroyView, where the queue, pending tasks and views are cleared.
 */
package com.rensatro.tklive.activity.pusher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.databinding.FragmentLiveViewShowyBinding
import com.rensatro.tklive.model.ChatMsg
import com.rensatro.tklive.model.MsgContent
import com.rensatro.tklive.util.CommonUtils
import com.sdyjjj.yjys.R
import java.util.LinkedList

/**
 * 直播间的特效层：送礼、打赏的横幅（giftContainer），大礼物的 Lottie 动画（依次播放），
 * 进场和购买的飘屏（floatingScreenLayout）
 */
class ChildViewShowyFragment : Fragment() {
    private var binding: FragmentLiveViewShowyBinding? = null
    /**
     * Main-looper handler for banner removals. onDestroyView drops all of its pending tasks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * First-in, first-out list of animation URLs waiting to play. lottiePlaying is true while one
     * is on screen, so new URLs only join the queue.
     */
    private val lottieQueue = LinkedList<String>()
    private var lottiePlaying = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b = FragmentLiveViewShowyBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.lottieView?.apply {
            visibility = View.GONE
            addAnimatorListener(object : AnimatorListenerAdapter() {
                // Each finished animation starts the next queued one. playNextLottie hides the
                // view once the queue is empty.
                override fun onAnimationEnd(animation: Animator) {
                    playNextLottie()
                }
            })
            // A failed load also moves on, so one bad URL does not stall the queue.
            setFailureListener { playNextLottie() }
        }
    }

    fun handleShowyMessage(message: ChatMsg) {
        // Messages that arrive with no view or no content are dropped, not kept for later.
        val b = binding ?: return
        val content = message.msg ?: return
        when (content.type) {
            MsgContent.MSG_TYPE_GIFT, MsgContent.MSG_TYPE_REWARD -> showGift(b, message, content)
            MsgContent.MSG_TYPE_BIGGIFT -> {
                val url = content.url
                if (!url.isNullOrEmpty()) {
                    lottieQueue.offer(url)
                    // Starts playback only when idle. Otherwise the current animation's end
                    // callback will eventually reach this URL.
                    if (!lottiePlaying) playNextLottie()
                }
            }
            MsgContent.MSG_TYPE_WELCOME -> showFloatingScreen(b, "${message.name} 进入直播间")
            MsgContent.MSG_TYPE_BUY ->
                showFloatingScreen(b, "${content.username ?: ""}${content.action ?: ""} ${content.goods_name ?: ""}")
        }
    }

    // 送礼或打赏的横幅，停留一会儿后移除；最多同时显示两条
    private fun showGift(b: FragmentLiveViewShowyBinding, message: ChatMsg, content: MsgContent) {
        val container = b.giftContainer
        val item = layoutInflater.inflate(R.layout.view_showy_gift, container, false)
        Glide.with(this).load(message.thumb_pic).placeholder(R.mipmap.default_avatar)
            .circleCrop().into(item.findViewById<ImageView>(R.id.ivUserAvatar))
        Glide.with(this).load(content.icon).into(item.findViewById<ImageView>(R.id.ivGiftImg))
        item.findViewById<TextView>(R.id.tvName).text = message.name
        if (content.type == MsgContent.MSG_TYPE_REWARD) {
            // Reward banners show the amount and no count. Gift banners show the gift name and a
            // count of at least 1; for example, num 0 shows "x1".
            item.findViewById<TextView>(R.id.tvGiftName).text = "打赏了主播 ￥${content.amount ?: ""}"
        } else {
            item.findViewById<TextView>(R.id.tvGiftName).text = "送出 ${content.name ?: ""}"
            item.findViewById<TextView>(R.id.tvGiftCount).text = "x${maxOf(content.num, 1)}"
        }
        // With two banners already shown, the oldest is removed, so a third arrival leaves the
        // newest two on screen.
        if (container.childCount >= MAX_ITEMS) container.removeViewAt(0)
        container.addView(item)
        // Removal targets this exact item, so if it was already evicted as the oldest, the call
        // finds nothing to remove.
        handler.postDelayed({ container.removeView(item) }, GIFT_STAY_MS)
    }

    private fun playNextLottie() {
        val view = binding?.lottieView ?: return
        val url = lottieQueue.poll()
        // An empty queue ends playback and resets the flag, so the next big gift starts
        // immediately.
        if (url == null) {
            lottiePlaying = false
            view.visibility = View.GONE
            return
        }
        lottiePlaying = true
        view.visibility = View.VISIBLE
        view.setAnimationFromUrl(url)
        view.playAnimation()
    }

    // 飘屏：从右向左划过
    private fun showFloatingScreen(b: FragmentLiveViewShowyBinding, text: String) {
        val layout = b.floatingScreenLayout
        val padH = DensityUtils.dp2px(12)
        val padV = DensityUtils.dp2px(4)
        val view = TextView(requireContext()).apply {
            this.text = text
            textSize = 13f
            maxLines = 1
            setTextColor(Color.WHITE)
            setPadding(padH, padV, padH, padV)
            background = CommonUtils.createRoundedDrawable(0x66000000, DensityUtils.dp2px(12).toFloat())
        }
        // Uses the same two-item limit as the banners, dropping the oldest text first.
        if (layout.childCount >= MAX_ITEMS) layout.removeViewAt(0)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.topMargin = padV
        layout.addView(view, lp)
        // Starts one screen width off to the right and ends one width off to the left, so the text
        // travels twice the screen width in FLOATING_MS.
        val width = resources.displayMetrics.widthPixels.toFloat()
        view.translationX = width
        view.animate().translationX(-width).setDuration(FLOATING_MS)
            .setInterpolator(LinearInterpolator())
            .withEndAction { layout.removeView(view) }
            .start()
    }

    override fun onDestroyView() {
        // Drops every pending banner removal before the views are released.
        handler.removeCallbacksAndMessages(null)
        lottieQueue.clear()
        lottiePlaying = false
        binding?.apply {
            lottieView.cancelAnimation()
            giftContainer.release()
            floatingScreenLayout.removeAllViews()
        }
        // With binding set to null, later handleShowyMessage calls and late animation callbacks
        // return early.
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val MAX_ITEMS = 2
        private const val GIFT_STAY_MS = 3000L
        private const val FLOATING_MS = 6000L
    }
}
