/*
 * Manages two cards over a pusher screen container: a draggable anchor card and a smaller, fixed
 * goods card. Anchor lists arrive through setAnchors or the AnchorChangeListener callbacks. The
 * first shown anchor is drawn into one reused card, placed by percentage coordinates stored on the
 * Anchor itself. A drag writes new percentages back to that anchor, and after three quiet seconds
 * the handler posts its position on the event bus. List changes post the whole list as JSON
 * instead.
 */
package com.rensatro.tklive.activity.pusher

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.DraggableTouchListener
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.fragment.AnchorADFragment
import com.rensatro.tklive.model.Anchor
import com.rensatro.tklive.util.CommonUtils
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.http2.ProgressTag
import java.util.HashMap
import org.json.JSONException
import org.json.JSONStringer

class AnchorAdOverlay(private val container: ViewGroup) : AnchorADFragment.AnchorChangeListener {
    private var adView: View? = null
    private var selectedAnchor: Anchor? = null
    private var anchors: List<Anchor>? = null
    private var goodsAnchor: Anchor? = null
    private var goodsView: View? = null
    /**
     * Read once at construction and used for every conversion between pixel translations and the
     * percentages stored in Anchor.left and Anchor.top.
     */
    private val screenWidth: Int = ScreenUtils.getScreenWidth()
    private val screenHeight: Int = ScreenUtils.getAppScreenHeight()
    /**
     * Default card size (96x160 dp), used both for the card's layout params and for computing its
     * default bottom-right placement.
     */
    private val defaultWidth: Int = DensityUtils.dp2px(96)
    private val defaultHeight: Int = DensityUtils.dp2px(160)

    fun getAnchors(): List<Anchor>? {
        return this.anchors
    }

    fun resetAdView() {
        this.adView = null
    }

    /**
     * Acts only while a delayed upload is pending: the delay is cancelled and message 0 is sent at
     * once, so the last dragged position goes out now. With nothing pending it does nothing.
     */
    fun refreshPosition() {
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0)
            this.handler.sendEmptyMessage(0)
        }
    }

    /**
     * Stores the list and displays only the first anchor whose is_show is true. If none is shown,
     * the current card is left as it is. A null list keeps the previous anchors.
     */
    fun setAnchors(list: List<Anchor>?) {
        if (list == null) {
            return
        }
        this.anchors = list
        for (next in list) {
            if (next.is_show) {
                showAnchor(next)
                return
            }
        }
    }

    /**
     * Hides the card without removing it, so adView and selectedAnchor stay valid and showing it
     * again needs no rebuild.
     */
    fun setAdVisible(visible: Boolean) {
        val view = this.adView
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE)
            } else {
                view.setVisibility(View.INVISIBLE)
            }
        }
    }

    fun showGoods(anchor: Anchor?) {
        // Recorded before the disabled check so setGoodsVisible(true) can rebuild the card later
        // from this anchor.
        this.goodsAnchor = anchor
        if (LiveSession.goodsViewDisabled) {
            return
        }
        if (anchor == null) {
            val view = this.goodsView
            if (view != null) {
                if (view.parent == null) {
                    return
                }
                this.container.removeView(view)
                this.goodsView = null
            }
            return
        }
        // Any existing goods card is removed and replaced by a freshly built one, so repeated
        // calls never stack views.
        this.goodsView?.let { this.container.removeView(it) }
        val view = createGoodsView(anchor)
        this.goodsView = view
        this.container.addView(view)
    }

    /**
     * True rebuilds the card through showGoods. False removes it but keeps goodsAnchor. With no
     * goods anchor, neither case does anything.
     */
    fun setGoodsVisible(visible: Boolean) {
        val anchor = this.goodsAnchor
        if (anchor != null) {
            if (visible) {
                showGoods(anchor)
                return
            }
            val view = this.goodsView
            if (view != null) {
                if (view.parent != null) {
                    this.container.removeView(this.goodsView)
                }
            }
            this.goodsView = null
        }
    }

    /**
     * Acts only when changed is true. An empty list is posted as an empty string rather than as an
     * empty JSON array.
     */
    override fun onAnchorsChanged(list: List<Anchor>, changed: Boolean) {
        if (changed) {
            this.anchors = list
            sendAnchorContent(if (list.isEmpty()) "" else anchorsToJson(list))
        }
    }

    /**
     * A shown anchor reuses or creates the single card. Otherwise the card is removed and the
     * selection cleared, whichever anchor was displayed.
     */
    override fun onAnchorShown(anchor: Anchor, position: Int) {
        if (anchor.is_show) {
            showAnchor(anchor)
            return
        }
        this.container.removeView(this.adView)
        this.adView = null
        this.selectedAnchor = null
    }

    override fun onAnchorRemoved(anchor: Anchor) {
        // TextUtils.equals tolerates nulls, so the card is removed only when the removed anchor is
        // the one currently displayed.
        if (TextUtils.equals(anchor.id, this.selectedAnchor?.id)) {
            this.container.removeView(this.adView)
            this.adView = null
            this.selectedAnchor = null
        }
    }

    private fun createAdView(): View {
        val view = View.inflate(this.container.getContext(), R.layout.view_anchor_ad, null)
        val layoutParams: ConstraintLayout.LayoutParams =
            ConstraintLayout.LayoutParams(this.defaultWidth, this.defaultHeight)
        // 0 is ConstraintLayout's parent id, so the card is pinned to the parent's top-start
        // corner and its translation acts as a pixel offset from that corner.
        layoutParams.startToStart = 0
        layoutParams.topToTop = 0
        view.setLayoutParams(layoutParams)
        view.setOnClickListener(this.clickListener)
        view.setOnTouchListener(this.dragListener)
        return view
    }

    /**
     * Each anchor yields id and is_show, and top and left (percent) only when shown, e.g.
     * [{"id":…,"is_show":true,"top":62.5,"left":69.2}]. On a JSONException the stack trace is
     * printed and whatever was built so far is returned.
     */
    private fun anchorsToJson(list: List<Anchor>): String {
        val stringer = JSONStringer()
        try {
            stringer.array()
            for (next in list) {
                stringer.`object`()
                stringer.key("id").value(next.id)
                stringer.key("is_show").value(next.is_show)
                if (next.is_show) {
                    stringer.key("top").value(next.top.toDouble())
                    stringer.key("left").value(next.left.toDouble())
                }
                stringer.endObject()
            }
            stringer.endArray()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return stringer.toString()
    }

    /**
     * Wraps only the selected anchor in a one-element array. Returns null when nothing is
     * selected, so the upload's content is then null.
     */
    private fun selectedAnchorJson(): String? {
        val anchor = this.selectedAnchor
        if (anchor == null) {
            return null
        }
        val stringer = JSONStringer()
        try {
            stringer.array()
            stringer.`object`().key("is_show").value(anchor.is_show).key("id")
                .value(anchor.id).key("top")
                .value(anchor.top.toDouble()).key("left").value(anchor.left.toDouble())
                .endObject()
            stringer.endArray()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return stringer.toString()
    }

    /**
     * Only one card ever exists: it is created and added on first use, then refilled for each
     * anchor shown.
     */
    private fun showAnchor(anchor: Anchor) {
        if (this.adView == null) {
            val newView = createAdView()
            this.adView = newView
            this.container.addView(newView)
        }
        val view = this.adView!!
        val top = anchor.top
        val translationX: Float
        val translationY: Float
        // Position is stored as a percentage of the screen; -1 on both axes means "not placed yet".
        if (top == -1f && anchor.left == -1f) {
            val defaultAdPosition = defaultAdPosition()
            translationX = defaultAdPosition[0]
            translationY = defaultAdPosition[1]
            // Writes the default back as percentages so later JSON and uploads carry it. At
            // density 3 on a 1080 px wide screen, x = 1080 − 288 − 45 = 747, so left ≈ 69.2.
            anchor.left = translationX * 100.0f / this.screenWidth
            anchor.top = 100.0f * translationY / this.screenHeight
        } else {
            // Stored percentages become pixels, e.g. left 50 on a 1080 px screen gives
            // translationX 540.
            translationX = anchor.left / 100.0f * this.screenWidth
            translationY = top / 100.0f * this.screenHeight
        }
        view.setTranslationX(translationX)
        view.setTranslationY(translationY)
        val ivCover = view.findViewById<ImageView>(R.id.ivCover)
        val tvState = view.findViewById<TextView>(R.id.tvState)
        val tvNum = view.findViewById<TextView>(R.id.tvNum)
        val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val radius = DensityUtils.dp2px(2)
        // Status 1, 2 and 3 each pick a label and a background colour. Any other value leaves the
        // label from whichever anchor last used this reused card.
        when (anchor.live_status) {
            1 -> {
                tvState.setText("●直播中")
                tvState.setBackground(
                    CommonUtils.createRoundedDrawable(
                        ContextCompat.getColor(
                            this.container.getContext(),
                            R.color.primary
                        ), radius.toFloat()
                    )
                )
            }
            2 -> {
                tvState.setText("未开播")
                tvState.setBackground(
                    CommonUtils.createRoundedDrawable(
                        Color.parseColor("#848689"),
                        radius.toFloat()
                    )
                )
            }
            3 -> {
                tvState.setText("预告")
                tvState.setBackground(
                    CommonUtils.createRoundedDrawable(
                        ContextCompat.getColor(this.container.getContext(), R.color.green),
                        radius.toFloat()
                    )
                )
            }
        }
        tvName.setText(anchor.name)
        // Glide.with(container) ties both loads to the container's lifecycle. The avatar falls
        // back to the default image while loading and on failure.
        Glide.with(this.container)
            .load(anchor.thumb_pic)
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .into(ivAvatar)
        Glide.with(this.container).load(anchor.icon)
            .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4)))
            .into(ivCover)
        tvNum.setText("${anchor.popularity}人观看")
        // Set last so drag ends and position uploads act on the anchor now displayed.
        this.selectedAnchor = anchor
        this.adView = view
    }

    /**
     * Bottom-right placement as [x, y] in pixels: 15 dp in from the end edge and 200 dp above the
     * bottom, after subtracting the card's own size.
     */
    private fun defaultAdPosition(): FloatArray {
        val bottomOffset = DensityUtils.dp2px(200).toFloat()
        val endOffset = DensityUtils.dp2px(15).toFloat()
        val position = FloatArray(2)
        position[0] = (this.screenWidth - this.defaultWidth).toFloat() - endOffset
        position[1] = (this.screenHeight - this.defaultHeight).toFloat() - bottomOffset
        return position
    }

    private val clickListener: SafeClickListener = object : SafeClickListener() {
        override fun onSafeClick(view: View) {
            val event = EventBus.sender("LiveADPlugin")
            event.setValues(3)
            event.post()
        }
    }
    private val dragListener: DraggableTouchListener = object : DraggableTouchListener() {
        override fun onDragStart(view: View) {
            // Raises the card above its siblings in the container while it is dragged.
            view.bringToFront()
        }

        override fun onDrag(view: View, dx: Float, dy: Float) {}

        override fun onDragEnd(view: View) {
            val anchor = selectedAnchor
            if (anchor != null) {
                // getX and getY include the translation, so the drop point converts back to
                // percent, e.g. x 540 on 1080 px gives left 50.
                anchor.left = view.getX() * 100.0f / screenWidth
                anchor.top = view.getY() * 100.0f / screenHeight
                // Restarting the 3-second timer on every drag end means several drags in quick
                // succession produce one upload, with the final position.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0)
                }
                handler.sendEmptyMessageDelayed(0, 3000L)
            }
        }
    }

    // Sends the dragged position after a short delay so that only the final position is uploaded.
    private val handler: Handler = Handler(object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            // Any message triggers the upload. Returning true marks it handled.
            sendPositionUpdate()
            return true
        }
    })

    /**
     * Posts the full anchor list under type "7", with live_id and video_id both set to the
     * session's live id.
     */
    private fun sendAnchorContent(content: String) {
        val params = HashMap<String, Any?>()
        params.put("live_id", LiveSession.liveId)
        params.put("video_id", LiveSession.liveId)
        params.put("wid", LiveSession.wid)
        params.put("group_id", LiveSession.groupId)
        params.put("unid", LiveSession.unid)
        params.put("type", "7")
        params.put("content", content)
        val event = EventBus.sender(EventCodes.AUXILIARY_FUNC)
        event.setValues(params, ProgressTag.EMPTY)
        event.post()
    }

    /**
     * Unlike sendAnchorContent, this sends no type or video_id, and content is null when no anchor
     * is selected.
     */
    private fun sendPositionUpdate() {
        val params = HashMap<String, Any?>()
        params.put("live_id", LiveSession.liveId)
        params.put("wid", LiveSession.wid)
        params.put("group_id", LiveSession.groupId)
        params.put("unid", LiveSession.unid)
        params.put("content", selectedAnchorJson())
        val event = EventBus.sender(EventCodes.AUX_LIVE_POSITION)
        event.setValues(params, ProgressTag.EMPTY)
        event.post()
    }

    /**
     * Reuses the anchor card layout but removes both listeners, so the goods card can be neither
     * clicked nor dragged.
     */
    private fun createGoodsView(anchor: Anchor): View {
        val view = createAdView()
        view.setOnTouchListener(null)
        view.setOnClickListener(null)
        var layoutParams: ConstraintLayout.LayoutParams =
            view.getLayoutParams() as ConstraintLayout.LayoutParams
        layoutParams.width = DensityUtils.dp2px(72)
        layoutParams.height = DensityUtils.dp2px(129)
        layoutParams.leftMargin = DensityUtils.dp2px(10)
        layoutParams.topMargin = DensityUtils.dp2px(30)
        // -1 unsets the parent-top constraint, so the card is placed 30 dp below guidelineH1 and
        // 10 dp from the left instead.
        layoutParams.topToTop = -1
        layoutParams.topToBottom = R.id.guidelineH1
        // The status label and viewer count are hidden. Only name, avatar, cover and the fixed
        // flag text are shown.
        view.findViewById<View>(R.id.tvState).setVisibility(View.GONE)
        view.findViewById<View>(R.id.tvNum).setVisibility(View.GONE)
        val cover = view.findViewById<ImageView>(R.id.ivCover)
        val avatar = view.findViewById<ImageView>(R.id.ivAvatar)
        val name = view.findViewById<TextView>(R.id.tvName)
        val flag = view.findViewById<TextView>(R.id.tvFlag)
        name.setText(anchor.name)
        Glide.with(this.container).load(anchor.thumb_pic)
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .into(avatar)
        Glide.with(this.container).load(anchor.icon)
            .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(4)))
            .into(cover)
        flag.setText("关注我有福利")
        return view
    }
}
