/*
 * Completes a platform switch once the server returns a LoginInfo. It stamps the record with the
 * stored phone and the chosen platform's id, count and name, then saves it. It repoints the API
 * client, re-registers push and restarts the task at HomeActivity. Request errors are handled by
 * ToastErrorObserver.
 */
package com.rensatro.tklive.activity

import android.content.Intent
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.LoginInfo
import com.rensatro.tklive.model.Platform
import com.rensatro.tklive.push.PushManager
import com.rensatro.tklive.util.PrefsHelper
import com.landalin.xlib.http.ApiClient

class PlatformSwitchCallback(
    private val platform: Platform,
    private val activity: SwitchPlatformActivity,
) : ToastErrorObserver<LoginInfo>() {
    override fun onSuccess(t: LoginInfo) {
        t.phone = PrefsHelper.getPref("phone", "")
        t.platform_id = platform.platform_id
        t.num = platform.num
        t.title = platform.name
        PrefsHelper.instance.saveLoginInfo(t)
        // Later services are built against this base URL, so the slash is appended to the returned
        // api host.
        ApiClient.getInstance().setBaseUrl(t.api + "/")
        PushManager.instance.register()
        val intent = Intent(activity, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("tabInfo", t.tab)
            putExtra("menuUrl", t.menu)
        }
        activity.startActivity(intent)
        activity.finish()
    }
}
