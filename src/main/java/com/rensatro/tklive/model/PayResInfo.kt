/*
 * Carries the outcome of a pay request: success flag, message, optional data.
 */
package com.rensatro.tklive.model

data class PayResInfo (
    var ok: Boolean,
    var msg: String,
    var data: String?
)
