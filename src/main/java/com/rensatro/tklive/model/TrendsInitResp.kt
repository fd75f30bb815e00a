/*
 * Response with an optional info holding reward_time and has_reward, which default to 0 and false.
 */
package com.rensatro.tklive.model

class TrendsInitResp : BaseResult() {
    var info: Info? = null

    data class Info(
        var reward_time: Int = 0,
        var has_reward: Boolean = false
    )
}
