/*
 * Shared reward-result callback that ignores every result, including null.
 */
package com.rensatro.tklive.activity

import com.rensatro.tklive.model.TrackVideoResult

internal object TrackResultNoop : (TrackVideoResult?) -> Unit {
    override fun invoke(result: TrackVideoResult?) {
    }
}
