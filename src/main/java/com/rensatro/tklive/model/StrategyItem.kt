package com.rensatro.tklive.model

/** 主播攻略列表的一项（live/strategy-anchor） */
data class StrategyItem(
    var id: String = "",
    var title: String = "",
)
