/*
 * Holds a user record that Gson fills from JSON, where the id may arrive under the key id, user_id
 * or xuid. The level is read from lev through getLevInt. That method first parses lev as a plain
 * integer and, only when that fails, calls getLevInfo to parse lev as a JSON LevInfo object.
 */
package com.rensatro.tklive.model

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UserInfo(
    @SerializedName(value = "id", alternate = ["user_id", "xuid"])
    val id: String,
    val name: String,
    val pic: String,
    val thumb_pic:String,
    val phone: String,
    val access_token: String,
    val wid: String,
    val merchantName: String,
    val type: String,
    val is_auth: Boolean,
    val live_count: Int,
    val tcp_url: String,
    var isSelected: Boolean = false,
    val lev: String?,
    val rank: Int = 0,
    val total: String?,
    val fans_num: String?,
    val focus_num: String?,
    val like_num: String?,
    var is_focus: Boolean = false,
    val can_post_trends: Boolean = false,
    val is_live: Boolean = false,
    val live : String? = null,
    val is_anchor: Boolean = true,
    val info: String? = null
) : Serializable {
    fun getLevInfo(): LevInfo? {
        return try {
            GsonUtils.fromJson(lev, LevInfo::class.java)
        } catch (e: Exception) {
            // Any exception while parsing, including malformed JSON, yields null instead of
            // propagating.
            null
        }
    }

    // lev is either a plain number or a JSON object describing the level
    fun getLevInt(): Int {
        return try {
            // A null lev gives 0 and "5" gives 5. A JSON object string such as one starting with
            // "{" throws NumberFormatException and goes to the fallback.
            lev?.toInt() ?: 0
        } catch (e: NumberFormatException) {
            // Uses current.lev from the parsed object, or 0 when parsing fails or current is null.
            getLevInfo()?.current?.lev ?: 0
        }
    }
}
