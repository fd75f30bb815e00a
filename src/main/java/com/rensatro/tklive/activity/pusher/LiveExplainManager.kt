/*
 * Shows a floating card in a container for the commodity currently being explained during a live
 * broadcast, and tracks whether that explanation is active. `registerEvents` subscribes to
 * `EXPLAIN_COMMODITY` and fetches the current slide item; server chat messages and that fetch show
 * the card passively, while bus events start an active explanation. An active explanation records
 * a start time in server seconds, posts `EXPLAIN_START` on the event bus, and reports the
 * start/end window to the API when it ends. `release` must be called to dispose the fetch and
 * unregister the event.
 */
package com.rensatro.tklive.activity.pusher

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.dialog.CommodityDialog
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.model.ChatMsg
import com.rensatro.tklive.model.Commodity
import com.rensatro.tklive.model.ListModel
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.http2.ProgressTag
import io.reactivex.disposables.Disposable

/**
 * 讲解模块
 */
class LiveExplainManager(private val viewContainer: ViewGroup, private val fragmentManager: FragmentManager) : EventReceiver {

    /**
     * Start of the active explanation in server seconds, set only in `onEvent`; it is read by the
     * 10-second checks and by `reportExplainEnd`.
     */
    private var startTime = 0L
    /**
     * Commodity shown on the card, or null when no card is shown; `clearExplainView` resets it
     * together with `explainView`.
     */
    private var commodity: Commodity? = null
    private var explainView: View? = null
    /**
     * Holds only the `loadCommodities` subscription, so `release` can dispose it.
     */
    private var disposable: Disposable? = null

    companion object {
        /**
         * Static, so it is shared by every instance. Only `onEvent` sets it true; `startExplain`,
         * `stopExplain` and `release` set it false.
         */
        @JvmField
        var explaining = false
    }

    /**
     * Clears the view and the commodity together, so the next `addExplainView` inflates a new
     * card.
     */
    private fun clearExplainView() {
        viewContainer.removeView(explainView)
        explainView = null
        commodity = null
    }

    /**
     * Animates back to 0 over 300 ms, undoing the upward offset from `addExplainView` or
     * `moveExplainView`.
     */
    fun slideExplainIn() {
        explainView?.let {
            ViewCompat.animate(it)
                .translationY(0f)
                .setDuration(300)
                .start()
        }
    }

    /**
     * 上报进入讲解中
     */
    private fun reportExplainStart(sessionId: Int) {
        // Called right after `onEvent` assigns `commodity`, so product fields describe the newly
        // chosen item.
        val map = HashMap<String, String?>()
        map["live_id"] = LiveSession.liveId
        map["wid"] = LiveSession.wid
        map["product_id"] = commodity?.id
        map["type"] = commodity?.product_type.toString()
        map["force_show"] = "1"

        // Values are passed in this order: request map, commodity, session id, empty progress tag.
        EventBus.sender(EventCodes.EXPLAIN_START).apply {
            setValues(map, commodity, sessionId, ProgressTag.EMPTY)
            post()
        }
    }

    /**
     * 拉取当前讲解的商品
     */
    private fun loadCommodities() {
        val map = HashMap<String, String>()
        map["wid"] = LiveSession.wid
        map["live_id"] = LiveSession.liveId
        ApiClient.getInstance().createService(Api::class.java)
            .getProductSlide(map)
            .compose(ApiClient.applySchedulers())
            .subscribe(object : ApiResultCallback<ListModel<Commodity>>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    // Kept on the outer class so `release` can cancel a request that is still
                    // pending.
                    this@LiveExplainManager.disposable = disposable
                }

                override fun onSuccess(result: ListModel<Commodity>) {
                    // An empty list changes nothing; otherwise only the first item is shown, and
                    // only when the server flags it as shown.
                    if (result.list.isEmpty()) return
                    if (result.is_show) {
                        startExplain(result.list[0])
                    }
                }
            })
    }

    /**
     * Strictly greater than 10: start 1000 and now 1010 gives false, now 1011 gives true. While
     * `startTime` is still 0, the duration is the whole server time, so this is true.
     */
    private fun isExplainLongEnough(): Boolean {
        val duration = currentTimeSeconds() - startTime
        return duration > 10
    }

    /**
     * Fire-and-forget: both result and error handlers are empty. It reads `commodity`, so it must
     * run before the card is cleared.
     */
    private fun reportExplainEnd() {
        val map = HashMap<String, String?>()
        map["wid"] = LiveSession.wid
        map["live_id"] = LiveSession.liveId
        map["start_at"] = startTime.toString()
        map["end_at"] = currentTimeSeconds().toString()
        map["type"] = commodity?.product_type.toString()
        map["product_id"] = commodity?.id
        ApiClient.getInstance().createService(Api::class.java).createExplain(map)
            .compose(ApiClient.applySchedulers())
            .subscribe({ }, { })
    }

    /**
     * Only bound while explaining; too short an explanation shows a toast instead of the end
     * dialog.
     */
    private fun onExplainClick(view: View) {
        if (isExplainLongEnough()) {
            showEndDialog()
        } else {
            ToastUtils.showShort("讲解时长不能低于10秒")
        }
    }

    private val clickListener = View.OnClickListener { onExplainClick(it) }

    /**
     * Confirm ends the explanation and closes the dialog; cancel only closes it.
     */
    private fun showEndDialog() {
        val dialog = MessageDialog(viewContainer.context).setTitleText("结束讲解").apply {

            setMessage("直播结束后，请前往本期回放视频中查看讲解效果")
            setConfirmButton(R.string.confirm) { di, _ ->
                stopExplain()
                di?.dismiss()
            }
            setCancelButton(R.string.cancel, null)
        }

        dialog.show()
    }

    /**
     * The block receives the card and commodity as non-null values, typed as `View` and
     * `Commodity`.
     */
    private fun bindCard() {
        DensityUtils.safeLet(explainView, commodity) { explain: View, info: Commodity ->
            val name = explain.findViewById<TextView>(R.id.tvName)
            val cover = explain.findViewById<ImageView>(R.id.ivCover)
            val btn = explain.findViewById<TextView>(R.id.btnEnd)
            val tags = explain.findViewById<FlexboxLayout>(R.id.tagsContainer)
            // `bindCard` reruns on the same view, so old tags are removed first.
            tags.removeAllViews()
            // White background with only the two bottom corners rounded, by 4 dp.
            btn.background = CommonUtils.createCornerRadiiDrawable(
                Color.WHITE, 0f, 0f,
                DensityUtils.dp2px(4).toFloat(),
                DensityUtils.dp2px(4).toFloat()
            )
            // Active mode offers the end button; passive mode shows tags and a disabled price
            // label instead.
            if (explaining) {
                tags.addView(createTagView("讲解中"))
                btn.text = "结束讲解"
                btn.setTextColor(ContextCompat.getColor(viewContainer.context, R.color.text_black))
                btn.setOnClickListener(clickListener)
                btn.gravity = Gravity.CENTER
                btn.isEnabled = true
            } else {
                val tagList = getWelfareTags(info)
                tagList.forEach {
                    tags.addView(createTagView(it))
                }
                btn.text = formatPrice(info)
                btn.setTextColor(ContextCompat.getColor(viewContainer.context, R.color.primary))
                btn.setOnClickListener(null)
                btn.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                btn.isEnabled = false
            }
            name.text = info.name
            Glide.with(explain)
                .load(info.pic)
                .centerCrop()
                .into(cover)
        }
    }

    private fun findCommodityDialog(): CommodityDialog? {
        return fragmentManager.findFragmentByTag("CommodityDialog") as? CommodityDialog
    }

    /**
     * Yields at most one tag: the first flag that is true, in this order, wins.
     */
    private fun getWelfareTags(data: Commodity): MutableList<String> {
        val tags = mutableListOf<String>()
        if (data.welfares?.spell?.show == true) {
            tags.add("拼抢团")
        } else if (data.welfares?.seckill_group?.show == true) {
            tags.add("秒杀团")
        } else if (data.welfares?.sale?.show == true) {
            tags.add("秒杀")
        } else if (data.welfares?.voucher?.show == true) {
            tags.add("消费送")
        } else if (data.welfares?.md?.show == true) {
            tags.add("抢免单")
        } else if (data.is_drainage) {
            tags.add("0元提货")
        }
        return tags
    }

    private fun createTagView(text: CharSequence): View {
        val tagView = TextView(viewContainer.context)
        tagView.setTextColor(Color.WHITE)
        tagView.textSize = 9f
        tagView.gravity = Gravity.CENTER
        tagView.setPadding(DensityUtils.dp2px(3), 0, DensityUtils.dp2px(3), 0)
        tagView.text = text
        tagView.background = CommonUtils.createRoundedDrawable(
            ContextCompat.getColor(viewContainer.context, R.color.primary), DensityUtils.dp2px(4).toFloat()
        )
        val lp = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginEnd = DensityUtils.dp2px(3)
        lp.bottomMargin = DensityUtils.dp2px(2)
        tagView.layoutParams = lp
        return tagView
    }

    private fun currentTimeSeconds() = CommonUtils.getServerTime() / 1000

    private fun formatPrice(data: Commodity): String {
        // Default label. For example, type 6 with `pay_type` 1 and price 99 gives "￥99", and type
        // 8 with `self_type` 0 keeps the default.
        var priceStr = "免费"
        when (data.product_type) {
            2 -> priceStr = "￥${data.actual_amount}"
            3 -> priceStr = "${data.price}兑换券"
            6, 7 -> {
                priceStr = when (data.pay_type) {
                    1 -> "￥${data.price}"
                    2 -> "加密"
                    else -> "免费"
                }
            }
            8 -> {
                if (data.self_type != 0) {
                    priceStr = "￥${data.price}"
                }
            }
            else -> {
                // For other types, the flash-sale price is used only when `lm_discount` is not
                // shown and `sale` is shown; otherwise the plain price is used.
                priceStr = if (data.welfares?.lm_discount?.show == true) {
                    "￥${data.price}"
                } else {
                    if (data.welfares?.sale?.show == true) {
                        "￥${data.welfares?.sale?.info?.flash_sale_price}"
                    } else {
                        "￥${data.price}"
                    }
                }
            }
        }
        return priceStr
    }

    /**
     * Passive display: it clears the active flag but leaves `startTime` untouched, so the
     * 10-second check in `onEvent` still measures from the last active start.
     */
    private fun startExplain(commodity: Commodity) {
        explaining = false
        this.commodity = commodity
        addExplainView()
        bindCard()
    }

    private fun addExplainView() {
        // Inflates only once and reuses the card afterwards. Before going live, the card is offset
        // 140 dp upward.
        if (explainView == null) {
            explainView = inflateExplainView()
            if (!LiveSession.isLiving) {
                explainView?.translationY = -DensityUtils.dp2px(140).toFloat()
            }
            viewContainer.addView(explainView)
        }
    }

    private fun inflateExplainView(): View {
        // Inflated without a parent, so layout params are built by hand. The constraint params
        // place the card 12 dp from the end and 65 dp from the bottom of a ConstraintLayout
        // parent.
        val view = LayoutInflater.from(viewContainer.context).inflate(R.layout.view_explain_commodity, null)
        val lp = ConstraintLayout.LayoutParams(DensityUtils.dp2px(92), ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomMargin = DensityUtils.dp2px(65)
        lp.marginEnd = DensityUtils.dp2px(12)
        view.layoutParams = lp
        return view
    }

    /**
     * Reporting comes before clearing because `reportExplainEnd` reads `commodity`.
     */
    private fun stopExplain() {
        explaining = false
        reportExplainEnd()
        clearExplainView()
    }

    fun showCommodityDialog() {
        CommodityDialog().show(fragmentManager, "CommodityDialog")
    }

    /**
     * While an explanation is active, pushed explain messages, including cancels, are ignored.
     */
    fun onExplainMessage(msg: ChatMsg) {
        // 当前讲解中，忽略最新的讲解商品消息
        if (explaining) return

        val content = msg.msg
        if (!content.cancel) {
            val product = GsonUtils.fromJson(content.content, Commodity::class.java)
            startExplain(product)
        } else {
            // 取消讲解
            clearExplainView()
        }
    }

    /**
     * Registers before fetching, so an explain event arriving during the fetch is still received.
     */
    fun registerEvents() {
        EventBus.registrar(EventCodes.EXPLAIN_COMMODITY).run {
            bindLifecycle(this@LiveExplainManager)
            register(this@LiveExplainManager)
        }
        loadCommodities()
    }

    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.EXPLAIN_COMMODITY)) {
            // The session id is read before the live check, so it is taken even when the request
            // is rejected.
            val sessionId = event.getValue(Int::class.javaObjectType) as Int
            if (!LiveSession.isLiving) {
                ToastUtils.showShort("开播后才可讲解")
                return
            }
            val data = event.getValue(Commodity::class.java)
            // 如果正在讲这个商品，不能再讲了
            if (data.id == commodity?.id && explaining) {
                ToastUtils.showShort("当前商品正在讲解中")
                return
            }
            // 如果两个商品讲解时长不够10s，不能再讲了
            if (commodity != null && !isExplainLongEnough()) {
                ToastUtils.showShort("讲解时长不能低于10秒")
                return
            }
            // Only an active explanation gets an end report; a passive card is simply replaced.
            if (commodity != null && explaining) {
                // 结束上一个讲解商品的讲解
                reportExplainEnd()
            }
            explaining = true
            commodity = data
            addExplainView()
            bindCard()
            // The start time is taken after the card is bound and before the start event is
            // posted.
            startTime = currentTimeSeconds()
            reportExplainStart(sessionId)
            ToastUtils.showShort("开始讲解成功")
            findCommodityDialog()?.dismiss()
        }
    }

    fun release() {
        // The flag is captured before it is cleared. The end is reported only for an active
        // explanation longer than 10 seconds; the card itself stays in place.
        val wasExplaining = explaining
        explaining = false
        if (wasExplaining && commodity != null && isExplainLongEnough()) {
            reportExplainEnd()
        }
        disposable?.dispose()
        EventBus.getDefault().unregister(EventCodes.EXPLAIN_COMMODITY)
    }

    /**
     * Moves the card 100 dp up when `isToUp` is true, otherwise 140 dp up. `slideExplainIn`
     * returns it to 0.
     */
    fun moveExplainView(isToUp: Boolean) {
        explainView?.translationY = -(if (isToUp) DensityUtils.dp2px(100) else DensityUtils.dp2px(140)).toFloat()
    }
}
