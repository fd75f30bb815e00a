package com.rensatro.tklive.model

/**
 * 直播间某一类型（type）已选的商品（community/liveClass-productSelectNew 的 list）：
 * value 为商品 id（选择时增删），new_value 为商品详情
 */
data class SelectedCommodities(
    var type: Int = 0,
    var value: MutableList<String> = mutableListOf(),
    var new_value: MutableList<Commodity>? = null,
)
