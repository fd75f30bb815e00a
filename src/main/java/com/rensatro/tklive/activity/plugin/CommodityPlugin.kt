/*
 * Shows a floating card over the live screen for one commodity and tracks whether that commodity
 * is being explained. On attach the plugin registers for EXPLAIN_COMMODITY messages and fetches
 * the server's current slide product, which is shown in a passive price-and-tags mode. Each
 * incoming message checks the live state, duplicates and the 10-second minimum, reports the
 * previous explanation's end, rebinds the card in explaining mode and broadcasts EXPLAIN_STARTED.
 * The end button, after confirmation, reports the end and removes the card. The companion flag
 * isExplaining, currentCommodity, startTime and explainView form the shared state, and most
 * methods read or reset it.
 */
package com.rensatro.tklive.activity.plugin

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.activity.BaseActivity
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.dialog.CommodityDialog
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.Commodity
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.util.CommonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.http2.ProgressTag
import com.landalin.xlib.plugin.BaseActivityPlugin

/**
 * Implements EventReceiver so that onEvent receives the EXPLAIN_COMMODITY messages registered in
 * attach.
 */
class CommodityPlugin : BaseActivityPlugin(), EventReceiver {
    /**
     * Commodity shown on the card, or null when no card exists; its id is compared in onEvent to
     * reject re-explaining the same item.
     */
    private var currentCommodity: Commodity? = null
    /**
     * Server-clock seconds at which the current explanation began; only onEvent sets it, so a card
     * loaded from the server leaves it at 0 and the 10-second check passes at once.
     */
    private var startTime: Long = 0
    /**
     * Inflated card attached to clContainer; null before ensureExplainView runs and after
     * removeExplainView.
     */
    private var explainView: View? = null

    override
    fun attach(activity: AppCompatActivity) {
        super.attach(activity)
        // Registers this plugin as the receiver for EXPLAIN_COMMODITY messages, which onEvent
        // handles, with the registration bound to this plugin.
        EventBus.registrar(EventCodes.EXPLAIN_COMMODITY).apply {
            bindLifecycle(this@CommodityPlugin)
            register(this@CommodityPlugin)
        }
        loadExplainCommodity()
    }

    private fun loadExplainCommodity() {
        val params = HashMap<String, String>()
        params["wid"] = LiveSession.wid
        params["live_id"] = LiveSession.liveId

        // The request is bound to the activity's rxLifecycle and scheduled through ApiClient
        // before subscribing.
        ApiClient.getInstance().createService(Api::class.java)
            .getProductSlide(params)
            .compose((activity as BaseActivity).rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers())
            .subscribe(object : ApiResultCallback<ListModel<Commodity>>() {
                override fun onSuccess(model: ListModel<Commodity>) {
                    // Only the first list entry is used, and only when the server's is_show flag
                    // is set; an empty list or a false flag shows no card.
                    if (model.list.isNotEmpty() && model.is_show) {
                        startExplainFor(model.list[0])
                    }
                }
            })
    }

    private fun startExplainFor(commodity: Commodity) {
        // A server-loaded card starts in passive mode (price text, disabled button); startTime is
        // not touched here.
        isExplaining = false
        currentCommodity = commodity
        ensureExplainView()
        bindExplainView()
    }

    private fun ensureExplainView() {
        // Reuses an existing card, so switching commodities only rebinds the same view instead of
        // adding another.
        if (explainView == null) {
            explainView = inflateExplainView()
            if (!LiveSession.isLiving) {
                // Before the stream is live, the bottom-anchored card is shifted up by 140dp.
                explainView!!.translationY = -DensityUtils.dp2px(140).toFloat()
            }
            activity.findViewById<ConstraintLayout>(R.id.clContainer).addView(explainView)
        }
    }

    private fun inflateExplainView(): View {
        // Inflated with no parent, so the layout params are set explicitly below before the view
        // is added.
        val explainView = LayoutInflater.from(activity).inflate(R.layout.view_explain_commodity, null)
        // 92dp wide, wrap-content height, pinned to the parent's bottom-right with 65dp bottom and
        // 12dp end margins.
        val layoutParams =
            ConstraintLayout.LayoutParams(DensityUtils.dp2px(92), ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.apply {
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            bottomMargin = DensityUtils.dp2px(65)
            marginEnd = DensityUtils.dp2px(12)
        }
        explainView.layoutParams = layoutParams
        return explainView
    }

    private fun bindExplainView() {
        DensityUtils.safeLet(explainView, currentCommodity) { view, commodity ->
            val tvName = view.findViewById<TextView>(R.id.tvName)
            val ivCover = view.findViewById<ImageView>(R.id.ivCover)
            val btnEnd = view.findViewById<TextView>(R.id.btnEnd)
            val tagsContainer: FlexboxLayout = view.findViewById(R.id.tagsContainer)
            // bindExplainView can run repeatedly on the same view, so old tags are cleared first;
            // otherwise they would accumulate.
            tagsContainer.removeAllViews()

            btnEnd.background = CommonUtils.createCornerRadiiDrawable(
                Color.WHITE, 0f, 0f, DensityUtils.dp2px(4).toFloat(), DensityUtils.dp2px(4).toFloat()
            )
            // In explaining mode the card shows one status tag and an enabled button wired to
            // endClickListener; otherwise it shows the commodity's tags and a disabled button
            // whose text is the price and whose listener is cleared.
            if (isExplaining) {
                tagsContainer.addView(createTag("讲解中"))
                btnEnd.apply {
                    text = "结束讲解"
                    setTextColor(ContextCompat.getColor(activity, R.color.text_black))
                    setOnClickListener(endClickListener)
                    gravity = Gravity.CENTER
                    isEnabled = true
                }
            } else {
                val tags = getTagLabels(commodity)
                for (s in tags) {
                    tagsContainer.addView(createTag(s))
                }
                btnEnd.apply {
                    text = getPriceText(commodity)
                    setTextColor(ContextCompat.getColor(activity, R.color.primary))
                    setOnClickListener(null)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    isEnabled = false
                }
            }

            tvName.text = commodity.name
            Glide.with(view)
                .load(commodity.pic)
                .centerCrop()
                .into(ivCover)
        }
    }

    /**
     * Refuses to end an explanation until isExplainLongEnough holds, then asks for confirmation.
     */
    private val endClickListener =
        View.OnClickListener {
            if (!isExplainLongEnough()) {
                ToastUtils.showShort("讲解时长不能低于10秒")
            } else {
                showEndConfirmDialog()
            }
        }

    private fun showEndConfirmDialog() {
        val messageDialog = MessageDialog(activity)
            .setTitleText("结束讲解")
        messageDialog.setMessage("直播结束后，请前往本期回放视频中查看讲解效果")
        // Confirming runs stopExplain before dismissing the dialog.
        messageDialog.setConfirmButton(R.string.confirm) { dialog, _ ->
                stopExplain()
                dialog?.dismiss()
            }
            .setCancelButton(R.string.cancel, null)
            .show()

    }

    private fun stopExplain() {
        // reportExplainEnd reads currentCommodity, so it must run before removeExplainView sets it
        // to null.
        isExplaining = false
        reportExplainEnd()
        removeExplainView()
    }

    private fun removeExplainView() {
        activity.findViewById<ConstraintLayout>(R.id.clContainer).removeView(explainView)
        explainView = null
        currentCommodity = null
    }

    override fun onEvent(e: EventMessage) {
        // The checks run in order: the stream must be live, the same commodity must not already be
        // explaining, and any existing card must have passed 10 seconds; only then does the switch
        // happen.
        if (e.isEvent(EventCodes.EXPLAIN_COMMODITY)) {
            // Int-typed value carried by the message, passed unchanged to sendStartEvent.
            val type = e.getValue(Int::class.javaObjectType) as Int
            if (!LiveSession.isLiving) {
                ToastUtils.showShort("开播后才可讲解")
                return
            }
            val commodity = e.getValue(Commodity::class.java)
            if (commodity.id == currentCommodity?.id && isExplaining) {
                ToastUtils.showShort("当前商品正在讲解中")
                return
            }
            // Example: an explanation started at 1000 and a new request at 1008 gives 8, which is
            // not above 10, so the request is rejected; at 1011 it passes.
            if (currentCommodity != null && !isExplainLongEnough()) {
                ToastUtils.showShort("讲解时长不能低于10秒")
                return
            }
            // Only an active explanation gets an end report; a passive server-loaded card is
            // replaced without one.
            if (currentCommodity != null && isExplaining) {
                reportExplainEnd()
            }

            // The flag is set before binding so that bindExplainView draws explaining mode.
            isExplaining = true
            currentCommodity = commodity
            ensureExplainView()
            bindExplainView()
            startTime = currentTimeSeconds()
            // sendStartEvent reads currentCommodity, so it must follow the assignment above.
            sendStartEvent(type)
            ToastUtils.showShort("开始讲解成功")
            findCommodityDialog()?.dismiss()
        }
    }

    private fun findCommodityDialog(): CommodityDialog? {
        // Yields null when no fragment has that tag or the fragment is of another type.
        return activity.supportFragmentManager.findFragmentByTag("CommodityDialog") as? CommodityDialog
    }

    /**
     * Sends the window from startTime to now in seconds; with no current commodity the type
     * becomes the text "null" through Kotlin's nullable toString, and the product id is null.
     */
    private fun reportExplainEnd() {
        val params = HashMap<String, String?>().apply {
            put("wid", LiveSession.wid)
            put("live_id", LiveSession.liveId)
            put("start_at", startTime.toString())
            put("end_at", currentTimeSeconds().toString())
            put("type", currentCommodity?.product_type.toString())
            put("product_id", currentCommodity?.id)
        }
        val request = ApiClient.getInstance().createService(Api::class.java)
            .createExplain(params)
        // While the activity is finishing or destroyed, as on the onDestroy path, the request is
        // left unbound so that the lifecycle binding does not cut off the end report.
        val bound = if (activity.isFinishing || activity.isDestroyed) request
            else request.compose((activity as BaseActivity).rxLifecycle.bindToLifecycle())
        bound.compose(ApiClient.applySchedulers())
            .subscribe(ReportObserver())
    }

    private fun sendStartEvent(type: Int) {
        val params = HashMap<String, String?>().apply {
            put("live_id", LiveSession.liveId)
            put("wid", LiveSession.wid)
            put("product_id", currentCommodity?.id)
            put("type", currentCommodity?.product_type.toString())
            put("force_show", "1")
        }
        // Broadcasts EXPLAIN_STARTED carrying the parameter map, the commodity, the message type
        // and a default progress tag.
        EventBus.sender(EventCodes.EXPLAIN_STARTED).run {
            setValues(params, currentCommodity, type, ProgressTag.DEFAULT)
            post()
        }
    }

    /**
     * Strictly greater: started at 1000 and checked at 1010 gives 10, which is still too short.
     */
    private fun isExplainLongEnough() =
        currentTimeSeconds() - startTime > 10

    /**
     * Server time divided by 1000 into whole seconds, truncated by the division.
     */
    private fun currentTimeSeconds() =
        CommonUtils.getServerTime() / 1000

    /**
     * Builds the text in two steps: a base price by product_type (2 uses actual_amount, 3 appends
     * the coupon suffix to price with no currency sign, others prefer the lm_discount label, then
     * the flash-sale price, then price); types 6, 7 and 8 then override it, e.g. type 7 with
     * pay_type 2 always yields the encrypted label.
     */
    private fun getPriceText(commodity: Commodity): String {
        val priceStr = when (commodity.product_type) {
            2 -> "￥" + commodity.actual_amount
            3 -> commodity.price + "兑换券"
            else -> {
                val lm_discount = commodity.welfares?.lm_discount
                // The lm_discount display wins over the sale price when both are shown.
                if (lm_discount != null && lm_discount.show) {
                    "￥${commodity.welfares.lm_discount.info?.name} +${commodity.welfares.lm_discount.info?.sub_name}"
                } else {
                    val sale = commodity.welfares?.sale
                    if (sale != null && sale.show) {
                        "￥${commodity.welfares.sale.info?.flash_sale_price}"
                    } else "￥${commodity.price}"
                }
            }
        }
        // Type 8 with self_type 0 yields the free label; any other self_type yields the price.
        return when (commodity.product_type) {
            6, 7 -> {
                when (commodity.pay_type) {
                    1 -> "￥${commodity.price}"
                    2 -> "加密"
                    else -> "免费"
                }
            }
            8 -> {
                if (commodity.self_type == 0) "免费" else "￥" + commodity.price
            }
            else -> priceStr
        }
    }

    /**
     * The three group flags are exclusive and each yields a single tag that hides the welfare
     * tags; otherwise up to four welfare tags are added in a fixed order.
     */
    private fun getTagLabels(commodity: Commodity): List<String> {
        val result = mutableListOf<String>()
        if (commodity.is_join_spell) {
            result.add("拼抢团")
        } else if (commodity.is_join_seckil) {
            result.add("秒杀团")
        } else if (commodity.is_drainage) {
            result.add("0元提货")
        } else {
            if (commodity.welfares?.collage?.show == true) {
                result.add("拼团")
            }
            if (commodity.welfares?.sale?.show == true) {
                result.add("秒杀")
            }
            if (commodity.welfares?.md?.show == true) {
                result.add("抢免单")
            }
            if (commodity.welfares?.voucher?.show == true) {
                result.add("消费送")
            }
        }
        return result
    }

    /**
     * Builds a small white-on-primary rounded label whose end and bottom margins space tags as
     * they wrap in the FlexboxLayout.
     */
    private fun createTag(text: CharSequence): View {
        return TextView(activity).apply {
            setTextColor(Color.WHITE)
            textSize = 9f
            gravity = Gravity.CENTER
            setPadding(DensityUtils.dp2px(3),0, DensityUtils.dp2px(3), 0)
            setText(text)
            background =
                CommonUtils.createRoundedDrawable(ContextCompat.getColor(activity, R.color.primary), DensityUtils.dp2px(4).toFloat())
            layoutParams = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = DensityUtils.dp2px(3)
                bottomMargin = DensityUtils.dp2px(2)
            }
        }
    }

    override
    fun onDestroy() {
        // The flag lives in the companion and outlives this plugin, so it is cleared here; the end
        // is reported only for an explanation that was active and past 10 seconds.
        val wasExplaining = isExplaining
        isExplaining = false
        currentCommodity?.let {
            if (wasExplaining && isExplainLongEnough()) {
                reportExplainEnd()
            }
        }
        super.onDestroy()
    }

    /**
     * Shared through the companion (static via JvmField); startExplainFor, stopExplain and
     * onDestroy reset it, and onEvent sets it.
     */
    companion object {
        // Whether the shown commodity is currently being explained
        @JvmField
        var isExplaining = false
    }

    /**
     * Subscriber for end reports; it only defers to the base callback's success handling.
     */
    class ReportObserver internal constructor() :
        ApiResultCallback<BaseResult>() {
        override fun onSuccess(model: BaseResult) {
            super.onSuccess(model)
        }
    }
}
