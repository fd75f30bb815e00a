/*
 * Holds nullable string fields and two flags that default to false, extending BaseResult and
 * implementing Serializable.
 */
package com.rensatro.tklive.model

import java.io.Serializable

/**
 * Only showStatistics and liveId are var, so they can be changed after construction; every other
 * property is fixed.
 */
data class LiveResult(
    val award_person:String?,
    val award_money:String?,
    val time_str:String?,
    val play_num:String?,
    val head_url:String?,
    val new_concerns:String?,
    val new_gifts:String?,
    val new_order:String?,
    val census_url:String?,
    val have_playback:Boolean=false,
    val open_record:Boolean=false,//是否开启录制
    var showStatistics:Boolean=false,
    var liveId:String?
):BaseResult(), Serializable
