/*
 * Bridge handler that turns a share request from the page into a WeChat web-page share through
 * WeChatShare. It uses an activity attached by the host and held weakly, so the handler never
 * keeps that activity alive.
 */
package com.rensatro.tklive.activity.web

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.rensatro.tklive.model.ShareInfo
import com.rensatro.tklive.util.WeChatShare
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 网页的 "share" 调用：把网页给的 {title, desc, link, imgUrl, scene} 作为网页分享到微信，
 * scene 为 1 时分享到朋友圈，否则分享给好友；回调 "1" 表示已发起分享
 */
class ShareHandler : BridgeHandler {
    private var activityRef: WeakReference<Activity>? = null

    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun detach() {
        activityRef = null
    }

    override fun handler(data: String?, function: CallBackFunction?) {
        val activity = activityRef?.get()
        val info = try {
            GsonUtils.fromJson(data, ShareInfo::class.java)
        } catch (e: Exception) {
            null
        }
        // Answers "0" without sharing when detached, when the activity is gone, or when data does
        // not parse into ShareInfo.
        if (activity == null || info == null) {
            function?.onCallBack("0")
            return
        }
        // scene is read separately from the raw JSON. A missing field or any parse error,
        // including null data, gives 0.
        val scene = try {
            JSONObject(data!!).optInt("scene")
        } catch (e: Exception) {
            0
        }
        WeChatShare.shareWebPage(activity, scene, info)
        function?.onCallBack("1")
    }
}
