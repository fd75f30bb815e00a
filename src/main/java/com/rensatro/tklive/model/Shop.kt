package com.rensatro.tklive.model

/** 附近的门店（community/liveClass-nearbyShopList） */
data class Shop(
    var id: String = "",
    var name: String = "",
)
