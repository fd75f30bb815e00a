/*
 * Read-only album data plus a mutable playing flag.
 */
package com.rensatro.tklive.model

data class MusicAlbum(
    val id: String,
    val icon: String,
    val name: String,
    val total:Int,
    val created_at: String,
) {
    /**
     * Left out of equals, hashCode and copy.
     */
    var isPlaying: Boolean = false
}
