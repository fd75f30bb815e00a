/*
 * Fragment form of the bridge web page. The arguments carry the URL and the four ids, and the
 * title, progress bar, refresh layout and WebView are looked up by id in the inflated view.
 * onViewCreated reads the arguments and lets a subclass fill the title-bar config through
 * setupWebConfig. It then styles the title, wires refresh, sets up the WebView and loads the URL
 * with the token cookie. Every view reference lives only between onViewCreated and onDestroyView,
 * which destroys the WebView and clears them.
 */
package com.rensatro.tklive.activity.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.landalin.xlib.config.TitleBarConfig
import com.rensatro.tklive.fragment.BaseFragment
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sdyjjj.yjys.R

/**
 * 通用网页的 Fragment 版（首页的任务中心）：参数 URL、live_id、wid、group_id、unid；
 * 子类的布局要有 tvTitle（顶栏，可无）、pb、smartRefreshLayout 和 viewWeb
 */
open class CommonWebFragment : BaseFragment() {

    protected var webView: BridgeWebView? = null
    protected var liveId: String? = null
    protected var wid: String? = null
    protected var groupId: String? = null
    protected var unid: String? = null
    private var titleView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * The same object is kept across view recreations; setupWebConfig writes into it on each
     * onViewCreated, and onReceivedTitle checks its title.
     */
    private val config = TitleBarConfig()

    /** 填写顶栏配置（标题、颜色、是否显示），视图创建后应用 */
    open fun setupWebConfig(config: TitleBarConfig) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_common_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        liveId = arguments?.getString("live_id")
        wid = arguments?.getString("wid")
        groupId = arguments?.getString("group_id")
        unid = arguments?.getString("unid")

        setupWebConfig(config)
        // tvTitle is optional. When it is absent the apply block is skipped and page titles have
        // nowhere to go.
        titleView = view.findViewById<TextView>(R.id.tvTitle)?.apply {
            visibility = if (config.showTitleBar) View.VISIBLE else View.GONE
            text = config.title
            setTextColor(config.titleColor)
            setBackgroundColor(config.titleBarColor)
        }
        progressBar = view.findViewById(R.id.pb)
        // Only load-more is turned off here; whether pull-to-refresh is enabled is left to the
        // layout.
        refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.apply {
            setEnableLoadMore(false)
            // webView is read when the pull happens, so a refresh after the view is torn down does
            // nothing.
            setOnRefreshListener { webView?.reload() }
        }
        // viewWeb is used without a null check, so the layout has to provide it.
        val web = view.findViewById<BridgeWebView>(R.id.viewWeb)
        webView = web
        initWebView(web)

        // These are the same keys as CommonWebActivity's extras. An empty or missing URL leaves
        // the page blank.
        val url = arguments?.getString("URL")
        if (!url.isNullOrEmpty()) {
            CommonUtils.syncCookie(url, "access_token=" + PrefsHelper.getPref("token", ""))
            web.loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(web: BridgeWebView) {
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        // 继承 BridgeWebViewClient，JsBridge 才能收发消息
        web.webViewClient = object : BridgeWebViewClient(web) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Unlike the activity there are no overridable hooks here: showing and hiding the
                // bar and ending the refresh are fixed.
                progressBar?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar?.visibility = View.GONE
                refreshLayout?.finishRefresh()
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar?.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // 配置了标题时不用网页标题
                if (config.title.isNullOrEmpty() && !title.isNullOrEmpty() && !URLUtil.isNetworkUrl(title)) {
                    // With config.title empty, a page titled "Tasks" shows that title, while a
                    // title that is an http or https address is ignored.
                    titleView?.text = title
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // webView is null while there is no view, so both lifecycle calls go through a null-safe
        // call.
        webView?.onResume()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        webView?.apply {
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        // Clearing these fields lets the old view tree be collected while the fragment object
        // lives on, for example on the back stack.
        webView = null
        titleView = null
        progressBar = null
        refreshLayout = null
        super.onDestroyView()
    }
}
