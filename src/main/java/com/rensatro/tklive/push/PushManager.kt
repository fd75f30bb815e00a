/*
 * Registers this device with the server by sending DeviceUtils' unique device ID through the Api
 * service. start and register each fire one request per call on the lazily created singleton. A
 * success result is ignored, and a failure is only logged under the PushManager tag.
 */
package com.rensatro.tklive.push

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.http.ResponseObserver
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.model.BaseResult

/**
 * 推送：登录后向服务器登记本设备（app/log/log-token）；直播时不显示通知。
 * 推送厂商的 SDK 不在工程中，登记的 token 用设备的唯一标识
 */
class PushManager private constructor() {

    /** 是否显示推送通知，直播中关闭（没有推送 SDK 时只记录状态） */
    private var showNotification = true

    /** 登录（或切换平台）后登记设备 */
    fun register() {
        // The result is not returned to the caller, so callers cannot tell whether registration
        // succeeded.
        ApiClient.getInstance().createService(Api::class.java)
            .uploadLogToken(DeviceUtils.getUniqueDeviceId())
            .compose(ApiClient.applySchedulers())
            .subscribe(object : ResponseObserver<BaseResult>() {
                override fun onSuccess(t: BaseResult) {
                }

                override fun onFailure(e: Exception) {
                    LogUtils.e("PushManager", "register failed", e)
                }
            })
    }

    fun setShowNotification(show: Boolean) {
        showNotification = show
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one instance is created even if
         * several threads reach it first.
         */
        @JvmStatic
        val instance: PushManager by lazy { PushManager() }

        /** 登录成功后调用 */
        @JvmStatic
        fun start() {
            instance.register()
        }
    }
}
