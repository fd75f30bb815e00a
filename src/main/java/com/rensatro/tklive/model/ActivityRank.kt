/*
 * One rank entry, with string identifiers and a nested Anchor, all non-null.
 */
package com.rensatro.tklive.model

data class ActivityRank(
    val id: String,
    val wid: String,
    val unid: String,
    val live_id: String,
    val anchor: Anchor,
    val is_live: Boolean,
    val assistance: String,
    val rank: Int,
)
