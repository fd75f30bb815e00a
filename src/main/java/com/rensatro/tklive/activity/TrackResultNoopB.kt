package com.rensatro.tklive.activity

import com.rensatro.tklive.model.TrackVideoResult

internal object TrackResultNoopB : (TrackVideoResult?) -> Unit {
    override fun invoke(p1: TrackVideoResult?) {
    }
}
