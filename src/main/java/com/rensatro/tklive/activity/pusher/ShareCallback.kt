package com.rensatro.tklive.activity.pusher

import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.BaseResult
import com.blankj.utilcode.util.ToastUtils

class ShareCallback internal constructor(
    private val forward: Boolean,
    private val activity: LivePusherActivity
) : ApiResultCallback<BaseResult>() {
    override fun onSuccess(result: BaseResult) {
        if (forward) {
            activity.showNotifyFansDialog()
        } else {
            ToastUtils.showShort("已通过公众号消息推送给粉丝")
        }
    }
}
