package com.rensatro.tklive.activity.pusher

import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.CommonResult

class LiveStatusCallback internal constructor(
    private val checkingNetwork: Boolean,
    private val activity: LivePusherActivity
) : ApiResultCallback<CommonResult>() {
    override fun onSuccess(result: CommonResult) {
        if (checkingNetwork) {
            if (result.is_live) {
                activity.visitorCount = 0
            } else {
                activity.visitorCount = activity.visitorCount + 1
            }
            // 连续5次，判断返回当前直播没有在开播
            if (activity.visitorCount > 4) {
                activity.showMuteDialog("网络异常，直播已结束")
            }
        } else {
            if (result.is_live) {
                activity.pusher?.resumePusher()
                activity.mLiveViewFragment.getFloatingFragment()?.resumeMusic()
            } else {
                activity.showMuteDialog("长时间离开，直播已结束")
            }
        }
    }
}
