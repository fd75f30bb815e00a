package com.rensatro.tklive.model

// 标签
data class Label(
    val label: String,
    val value: Int
)
