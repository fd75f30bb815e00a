/*
 * Holds one live stream entry read by Gson; the JSON key "url" fills steamUrl, and isTrans starts
 * false.
 */
package com.rensatro.tklive.model

import com.google.gson.annotations.SerializedName

data class TransLive(
    var id: String,
    var anchor: String?,
    var title: String?,
    var horizontal_icon: String?,
    var icon: String?,
    var live_status: Int,
    var status_txt: String?,
    @SerializedName("url") var steamUrl: SteamUrl? = null,
    var isTrans: Boolean = false
)
