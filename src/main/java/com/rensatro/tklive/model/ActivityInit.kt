/*
 * Immutable holder whose five properties are all non-null and read-only.
 */
package com.rensatro.tklive.model

data class ActivityInit(
    val is_start: Boolean,
    val aid: String,
    val rank: Int,
    val url: String,
    val start_time: Long,
)
