/*
 * Hosts a JsBridge web page in an activity with a title bar, a progress bar and a pull-to-refresh
 * layout. launch packs the URL, the four ids and the refresh flag into intent extras. onCreate
 * reads them back, configures the WebView and lets subclasses register bridge handlers, then syncs
 * the token cookie and loads the URL. Page callbacks drive the progress bar, end a running refresh
 * and copy the page title into the toolbar. Handlers added through attachHandler keep a link to
 * this activity until onDestroy detaches them, just before the WebView is removed and destroyed.
 */
package com.rensatro.tklive.activity.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.landalin.xlib.config.TitleBarConfig
import com.rensatro.tklive.activity.BaseActivity
import com.rensatro.tklive.databinding.ActivityCommonWebBinding
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper

/**
 * 通用网页：JsBridge 网页，带直播间和商户参数（live_id、wid、group_id、unid）；
 * 网页标题显示在顶栏，登录令牌写入 cookie，可下拉刷新（launch 的最后一个参数为 false 时不可）
 */
open class CommonWebActivity : BaseActivity() {

    protected lateinit var binding: ActivityCommonWebBinding
    protected var liveId: String? = null
    protected var wid: String? = null
    protected var groupId: String? = null
    protected var unid: String? = null
    /**
     * ShareHandler instances given this activity through attachHandler, kept so onDestroy can
     * detach each one.
     */
    private val handlers = ArrayList<ShareHandler>()

    override fun initBinding() {
        binding = ActivityCommonWebBinding.inflate(layoutInflater)
    }

    override fun getContentView(): View = binding.root

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras are read before registerJsHandlers runs, so subclass handlers can already use
        // liveId, wid, groupId and unid.
        liveId = intent.getStringExtra(KEY_LIVE_ID)
        wid = intent.getStringExtra(KEY_WID)
        groupId = intent.getStringExtra(KEY_GROUP_ID)
        unid = intent.getStringExtra(KEY_UNID)

        initWebView(binding.webView)
        registerJsHandlers(binding.webView)
        binding.smartRefreshLayout.setEnableLoadMore(false)
        // Refresh starts from getRefreshEnabled and is set again after every page load in
        // applyRefreshState.
        binding.smartRefreshLayout.setEnableRefresh(getRefreshEnabled())
        // A pull reloads the current page, and onPageFinished later ends the refresh animation.
        binding.smartRefreshLayout.setOnRefreshListener { binding.webView.reload() }

        val url = intent.getStringExtra(KEY_URL)
        // A missing or empty URL leaves the WebView blank. The token cookie is handed over before
        // loadUrl so it comes ahead of the first request.
        if (!url.isNullOrEmpty()) {
            CommonUtils.syncCookie(url, "access_token=" + PrefsHelper.getPref("token", ""))
            binding.webView.loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(webView: BridgeWebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // 继承 BridgeWebViewClient，JsBridge 才能收发消息
        webView.webViewClient = object : BridgeWebViewClient(webView) {
            // super runs first in both overrides so BridgeWebViewClient keeps its own page
            // handling, and the extra work goes to open hooks that subclasses can replace.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                onPageLoadStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                applyRefreshState(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.progressBar.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // 网页没有标题时 WebView 给的是网址，不显示
                if (!title.isNullOrEmpty() && !URLUtil.isNetworkUrl(title)) {
                    // For example, a page titled "Task Center" replaces the toolbar text, while an
                    // http or https address reported as the title is ignored and the previous text
                    // stays.
                    titleBar?.toolbarTitle?.text = title
                }
            }
        }
    }

    /** 是否可下拉刷新，默认按打开时的参数 */
    protected open fun getRefreshEnabled(): Boolean = intent.getBooleanExtra(KEY_REFRESH, true)

    /** 子类在这里注册网页调用的处理器 */
    protected open fun registerJsHandlers(webView: BridgeWebView) {
    }

    /** 让处理器使用本页面（分享需要 Activity），页面销毁时解除 */
    protected fun attachHandler(handler: ShareHandler) {
        // The handler keeps only a weak reference, and the list entry lets onDestroy break even
        // that link.
        handler.attach(this)
        handlers.add(handler)
    }

    /** 网页开始加载：显示进度条 */
    protected open fun onPageLoadStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        binding.progressBar.visibility = View.VISIBLE
    }

    /** 网页加载完：隐藏进度条，结束下拉刷新 */
    protected open fun applyRefreshState(view: WebView?, url: String?) {
        binding.progressBar.visibility = View.GONE
        binding.smartRefreshLayout.finishRefresh()
        // Re-read after each load so that an override of getRefreshEnabled returning a different
        // value later takes effect.
        binding.smartRefreshLayout.setEnableRefresh(getRefreshEnabled())
    }

    override fun onBackPressed() {
        // Back first walks the WebView history, and the activity only finishes once there is no
        // page to go back to.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The WebView resumes after the activity and pauses before it in onPause, keeping it in
        // step with the activity lifecycle.
        binding.webView.onResume()
    }

    override fun onPause() {
        binding.webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Handlers are detached first, so a late bridge call answers "0" instead of reaching a
        // dying activity.
        handlers.forEach { it.detach() }
        handlers.clear()
        // The WebView is taken out of its parent before destroy, so the view tree no longer holds
        // a destroyed view.
        binding.webView.apply {
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * CommonWebFragment reads the same literal keys as arguments. "URL" is upper case while
         * the others are lower case.
         */
        private const val KEY_URL = "URL"
        private const val KEY_LIVE_ID = "live_id"
        private const val KEY_WID = "wid"
        private const val KEY_GROUP_ID = "group_id"
        private const val KEY_UNID = "unid"
        private const val KEY_REFRESH = "refresh"

        /** 打开网页，可下拉刷新 */
        @JvmStatic
        fun open(
            activity: Activity?, url: String?, liveId: String?,
            wid: String?, groupId: String?, unid: String?
        ) {
            launch(activity, url, liveId, wid, groupId, unid, true)
        }

        /** 打开网页，refreshEnabled 为 false 时不能下拉刷新 */
        @JvmStatic
        fun launch(
            activity: Activity?, url: String?, liveId: String?,
            wid: String?, groupId: String?, unid: String?, refreshEnabled: Boolean
        ) {
            // A null activity makes the call a silent no-op. Null ids are still put as extras and
            // read back as null.
            if (activity == null) return
            val intent = Intent(activity, CommonWebActivity::class.java)
            intent.putExtra(KEY_URL, url)
            intent.putExtra(KEY_LIVE_ID, liveId)
            intent.putExtra(KEY_WID, wid)
            intent.putExtra(KEY_GROUP_ID, groupId)
            intent.putExtra(KEY_UNID, unid)
            intent.putExtra(KEY_REFRESH, refreshEnabled)
            activity.startActivity(intent)
        }
    }
}
