/*
 * Reads the article id from the extras, requests the article once in onCreate, renders the
 * returned HTML, and frees the WebView on destroy.
 */
package com.rensatro.tklive.activity

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.CommonResult
import com.sdyjjj.yjys.R

/**
 * 主播攻略的文章（live/strategy-detail）：标题在顶栏，正文（HTML）显示在 WebView 里
 */
class LiveStrategyDetailActivity : BaseActivity() {
    private lateinit var webView: WebView

    override fun getLayoutId() = R.layout.activity_live_strategy_detail

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = intent.getStringExtra("title") ?: "主播攻略"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = findViewById(R.id.webView)
        // The id extra is read without a type and turned into text, so both numeric and string ids
        // work. A missing id becomes an empty string.
        loadDetail(intent.extras?.get("id")?.toString() ?: "")
    }

    private fun loadDetail(id: String) {
        ApiClient.getInstance().createService(Api::class.java)
            .getStrategyDetail(id)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<CommonResult>() {
                override fun onSuccess(result: CommonResult) {
                    // With a null base URL, relative links and images in the HTML have no page
                    // address to resolve against.
                    webView.loadDataWithBaseURL(null, result.content, "text/html", "utf-8", null)
                }
            })
    }

    override fun onDestroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }
}
