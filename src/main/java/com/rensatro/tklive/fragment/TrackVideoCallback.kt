package com.rensatro.tklive.fragment

import com.rensatro.tklive.model.ShortVideo
import com.rensatro.tklive.model.TrackVideoResult
import java.util.concurrent.atomic.AtomicReference

internal class TrackVideoCallback(private val video: AtomicReference<ShortVideo?>) : (TrackVideoResult?) -> Unit {
    override fun invoke(result: TrackVideoResult?) {
        onTracked(result)
    }

    /**
     * Marks the video as clicked once tracking has returned.
     *
     * @param result TrackVideoResult?
     */
    private fun onTracked(result: TrackVideoResult?) {
        video.get()!!.clicked = true
    }
}
