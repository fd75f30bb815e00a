/*
 * Receives live player callbacks and writes each play event to the log.
 */
package com.rensatro.tklive.activity.pusher

import android.os.Bundle
import android.util.Log
import com.tencent.rtmp.ITXLivePlayListener

class PlayListener internal constructor() : ITXLivePlayListener {
    override fun onPlayEvent(event: Int, bundle: Bundle) {
        Log.i(
            LivePusherActivity.TAG,
            "Event=$event,  $bundle"
        )
    }

    /**
     * Network status reports are received but discarded.
     */
    override fun onNetStatus(bundle: Bundle) {}
}
