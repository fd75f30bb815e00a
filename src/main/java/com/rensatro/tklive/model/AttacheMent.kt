/*
 * Mutable holder where even duration, width and height are Strings.
 */
package com.rensatro.tklive.model

data class AttacheMent(
    var snapshot: String,
    var url: String,
    var duration: String,
    var width: String,
    var height: String
)
