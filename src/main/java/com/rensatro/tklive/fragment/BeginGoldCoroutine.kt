/*
 * Suspend block that reports a watch to the API service, using the id of the video currently held
 * in the shared reference.
 */
package com.rensatro.tklive.fragment

import com.rensatro.tklive.api.ApiClient
import com.rensatro.tklive.model.ShortVideo
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class BeginGoldCoroutine(
    private val video: AtomicReference<ShortVideo?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The reference is read when the block runs, so an empty reference throws
        // NullPointerException here.
        ApiClient.service.appWatch(video.get()!!.id)
    }
}
