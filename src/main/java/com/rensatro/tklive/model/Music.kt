/*
 * Track data; only collected and isPlaying can change after creation.
 */
package com.rensatro.tklive.model

data class Music (
    val title: String,
    val thumbnail: String,
    val author: String,
    val duration: Int,
    val time: String,
    val hash: String,
    val code: Int,
    val url: String,
    val free: Boolean,
    var collected:Boolean,
){
    /**
     * A body property, so equals, hashCode and copy ignore it.
     */
    var isPlaying: Boolean = false
}
