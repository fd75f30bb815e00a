/*
 * Pairs a Commodity with a timed span, given as Long start/end values, Int offsets and ready-made
 * time strings.
 */
package com.rensatro.tklive.model

data class CommodityExplain(
    val id: String,
    val start_at: Long,
    val end_at: Long,
    val time_offset_start: Int,
    val time_offset_end: Int,
    val start_time: String,
    val end_time: String,
    val total_time: String,
    val product_type: Int,
    val product_id: String,
    val product: Commodity
) : BaseResult()
