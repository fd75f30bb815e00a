/*
 * Mutable holder pairing a numeric xuid with name and thumb_pic strings.
 */
package com.rensatro.tklive.model

data class Author(
    var xuid: Int,
    var name: String,
    var thumb_pic: String,
)
