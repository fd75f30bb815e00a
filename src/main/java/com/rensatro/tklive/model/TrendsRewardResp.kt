/*
 * Reward response extending BaseResult; reward_gold defaults to -1 and gold_unit to an empty
 * string.
 */
package com.rensatro.tklive.model

data class TrendsRewardResp(
    var reward_gold: Int = -1,
    var gold_unit: String = ""
) : BaseResult()
