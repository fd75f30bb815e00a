/*
 * Interprets a live-status reply for the pusher activity: during network checks it counts
 * consecutive offline replies, otherwise it resumes pushing and music or ends the live.
 */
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
                // The counter lives on the activity, so it survives across calls, and any live
                // reply resets it.
                activity.offlineCheckCount = 0
            } else {
                activity.offlineCheckCount = activity.offlineCheckCount + 1
            }
            // 连续5次，判断返回当前直播没有在开播
            if (activity.offlineCheckCount > 4) {
                // Replies one to four pass silently, the fifth offline reply shows the dialog, and
                // each later offline reply shows it again.
                activity.showLiveEndedDialog("网络异常，直播已结束")
            }
        } else {
            if (result.is_live) {
                activity.pusher?.resumePusher()
                activity.mLiveViewFragment.getFloatingFragment()?.resumeMusic()
            } else {
                activity.showLiveEndedDialog("长时间离开，直播已结束")
            }
        }
    }
}
