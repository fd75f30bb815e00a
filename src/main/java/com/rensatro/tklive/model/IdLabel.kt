package com.rensatro.tklive.model

/**
 * 标签
 */
data class IdLabel(
    var id: String,
    var name: String
)
