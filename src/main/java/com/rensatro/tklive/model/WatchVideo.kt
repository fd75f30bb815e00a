/*
 * Pairs a video id with a mutable watched flag.
 */
package com.rensatro.tklive.model

data class WatchVideo(
    var id: String,
    var watched: Boolean
)
