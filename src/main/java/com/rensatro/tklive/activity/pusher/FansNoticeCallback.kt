/*
 * Reacts to a successful fan-notice request on the pusher activity, either opening the notify-fans
 * dialog or confirming the push with a toast.
 */
package com.rensatro.tklive.activity.pusher

import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.BaseResult
import com.blankj.utilcode.util.ToastUtils

class FansNoticeCallback internal constructor(
    private val checkOnly: Boolean,
    private val activity: LivePusherActivity
) : ApiResultCallback<BaseResult>() {
    override fun onSuccess(result: BaseResult) {
        if (checkOnly) {
            activity.showNotifyFansDialog()
        } else {
            ToastUtils.showShort("已通过公众号消息推送给粉丝")
        }
    }
}
