/*
 * Describes a platform entry with an identifier, optional name and icon, and counters.
 */
package com.rensatro.tklive.model

data class Platform (
    var platform_id: String,
    var name: String? = null,
    var icon: String? = null,
    var num: Int = 0,
    var total: Int = 0
)
