/*
 * Holds one VIP level's display data: a name, a numeric level that defaults to 0, and image and
 * color strings.
 */
package com.rensatro.tklive.model

data class VipLev(
    val name: String,
    val lev: Int = 0,
    val grade: String,
    val medal: String,
    val medal_unactivated: String,
    val picture_widget: String,
    val icon: String,
    val color: String
)
