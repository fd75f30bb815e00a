package com.rensatro.tklive.model

/** 商品规格：名称和可选值 */
data class Spec(val label: String, val value: List<String>)
