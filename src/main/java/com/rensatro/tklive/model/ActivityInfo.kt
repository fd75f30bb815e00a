/*
 * Combines vote and rank counters with nested Anchor and Activity values, and extends BaseResult.
 */
package com.rensatro.tklive.model

data class ActivityInfo(
    val is_live: Boolean,
    val assistance: String,
    val rank: Int,
    val today_num: Int,
    val type: Int,
    val available_vote_num: Int,
    val unit: String,
    val can_vote: Boolean,
    val anchor: Anchor,
    val activity: Activity
):BaseResult()
