/*
 * Hosts a web page for editing a live room's notice and connects the page's JavaScript bridge
 * calls to native UI. The LiveRoom arrives in the "info" extra, and onCreate loads that room's
 * notice_edit URL. When the page calls updateLiveShop, its callback is stored and a
 * CommodityManagerDialog opens. A later COMMODITY_SELECTED event answers that stored callback with
 * the selected item count. The title bar's right button asks the page to run saveNotice, while the
 * page's setHeaderText and delSuccess calls show, relabel or hide that button.
 */
package com.rensatro.tklive.activity.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.dialog.CommodityManagerDialog
import com.rensatro.tklive.model.LiveRoom
import com.rensatro.tklive.model.SelectedCommodities
import com.blankj.utilcode.util.ToastUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import org.json.JSONException
import org.json.JSONObject

class EditNoticeActivity : CommonWebActivity(), EventReceiver {

    override fun getRefreshEnabled(): Boolean = false

    /**
     * Holds the callback from the latest updateLiveShop call. Each new call replaces it, onEvent
     * answers it, and onDestroy clears it.
     */
    private var pendingCallback: CallBackFunction? = null
    private var liveRoom: LiveRoom? = null
    private val updateShopHandler = BridgeHandler { data, callback ->
        onUpdateLiveShop(data, callback)
    }

    private val delSuccessHandler = BridgeHandler { data, callback ->
        onDeleteSuccess(data, callback)
    }

    private val setHeaderHandler = BridgeHandler { data, callback ->
        updateHeaderRightText(data, callback)
    }

    private fun updateHeaderRightText(data: String?, callback: CallBackFunction?) {
        // The right button is hidden when data is empty, is not valid JSON, or has no rightText.
        // For example, {"rightText":"Done"} shows "Done". The callback is never invoked here.
        if (!TextUtils.isEmpty(data)) {
            try {
                val json = JSONObject(data)
                val rightText = json.optString("rightText")
                if (TextUtils.isEmpty(rightText)) {
                    titleBar.rightView.visibility = View.GONE
                } else {
                    (titleBar.rightView as TextView).text = rightText
                    titleBar.rightView.visibility = View.VISIBLE
                }
            } catch (e: JSONException) {
                titleBar.rightView.visibility = View.GONE
            }
        } else {
            titleBar.rightView.visibility = View.GONE
        }
    }

    private fun onDeleteSuccess(data: String?, callback: CallBackFunction?) {
        // This changes only the in-memory room object.
        liveRoom?.apply {
            has_notice = false
        }
        titleBar.rightView.visibility = View.GONE
    }

    private fun onUpdateLiveShop(data: String?, callback: CallBackFunction?) {
        pendingCallback = callback
        // The room ids are copied into LiveSession before the dialog opens, so they are in place
        // when it is shown.
        LiveSession.liveId = liveRoom?.id
        LiveSession.wid = liveRoom?.wid
        LiveSession.groupId = liveRoom?.group_id
        LiveSession.unid = liveRoom?.unid
        val dialog = CommodityManagerDialog.newInstance(0)
        dialog.setDimBackground(true)
        dialog.show(supportFragmentManager, "CommodityManagerDialog")
    }

    override fun registerJsHandlers(webView: BridgeWebView) {
        super.registerJsHandlers(webView)

        val shareHandler = ShareHandler()
        // The share handler is passed to attachHandler before it is registered under "share".
        attachHandler(shareHandler)
        webView.registerHandler("share", shareHandler)
        webView.registerHandler("delSuccess", delSuccessHandler)
        webView.registerHandler("updateLiveShop", updateShopHandler)
        webView.registerHandler("setHeaderText", setHeaderHandler)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // liveRoom is read before super.onCreate, so it is already set while the base class's
        // onCreate runs.
        liveRoom = intent.getParcelableExtra("info")
        super.onCreate(savedInstanceState)

        // These copy the room ids into the inherited fields, or null when no room was passed.
        liveId = liveRoom?.id
        wid = liveRoom?.wid
        groupId = liveRoom?.group_id
        unid = liveRoom?.unid

        // The registration is bound to this activity's lifecycle. onEvent only receives
        // COMMODITY_SELECTED messages from this registrar.
        EventBus.registrar(EventCodes.COMMODITY_SELECTED).apply {
            bindLifecycle(this@EditNoticeActivity)
            register(this@EditNoticeActivity)
        }

        // The button stays hidden even though applyConfig enables it, until the page calls
        // setHeaderText.
        titleBar.rightView.visibility = View.GONE

        if (liveRoom == null) {
            // When no room was passed, only a toast appears and no page is loaded.
            ToastUtils.showShort("数据出错")
        } else {
            binding.webView.loadUrl(liveRoom?.notice_edit ?: "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingCallback = null
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.apply {
            showRightText = true
            rightText = getString(R.string.save)
            rightTextColor = ContextCompat.getColor(this@EditNoticeActivity, R.color.primary)
        }
    }

    override fun onTitleRightBtnClick(v: View) {
        super.onTitleRightBtnClick(v)

        submitNotice()
    }

    private fun submitNotice() {
        // Sends an empty payload, and the page's reply is passed to onNoticeSaved.
        binding.webView.callHandler("saveNotice", "") { data ->
            onNoticeSaved(data)
        }
    }

    private fun onNoticeSaved(data: String?) {

    }

    // Reports the total number of selected commodities back to the page
    override fun onEvent(message: EventMessage) {
        when (message.isEvent(EventCodes.COMMODITY_SELECTED)) {
            true -> {
                // The first message value must be a List of SelectedCommodities, or this cast
                // throws.
                val selectedList = message.getValue(0) as List<SelectedCommodities>
                var count = 0
                // Sizes are summed across all groups. For example, groups of 3 and 2 items send
                // "5". If no updateLiveShop call is pending, nothing is sent.
                selectedList.forEach {
                    count += it.value.size
                }
                pendingCallback?.onCallBack(count.toString())
            }
            else -> {}
        }
    }

    override fun onPageLoadStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageLoadStarted(view, url, favicon)
    }

    override fun applyRefreshState(view: WebView?, url: String?) {
        super.applyRefreshState(view, url)
    }

    companion object Launcher {
        /**
         * The room goes under "info", the key onCreate reads. A null room ends in the error toast.
         */
        fun start(activity: Activity, room: LiveRoom?) {
            val i = Intent(activity, EditNoticeActivity::class.java)
            i.putExtra("info", room)
            activity.startActivity(i)
        }
    }
}
