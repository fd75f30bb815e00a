/*
 * Holds the fields of a login response, with two nested value types, Extra and Menu, that
 * implement Parcelable by hand so they can cross Android Parcels. Each writeToParcel writes the
 * fields in declaration order, and its CREATOR reads them back in that same order, so both sides
 * must change together.
 */
package com.rensatro.tklive.model

import android.os.Parcel
import android.os.Parcelable

/**
 * @description:  登录 返回
 */
data class LoginInfo(
        var user_id: String,
        var avatar: String,
        var name: String,
        var phone: String,
        var wid: String,
        var unid: String?,
        var merchant_name: String,
        var platform_id: String,
        var num: Int,
        var title: String?,
        var api: String,
        var total: Int,
        var access_token: String,
        var is_auth: Boolean,
        var tcp_url: String,
        var tab: Extra,
        var menu: Menu,
        var yys_id: String?,
        var yys_name: String?,
        var ads_cfg: Map<String, Map<String, Int>>?,
        var ads_gold_alis: String?,
        var ads_switch: Boolean = false,
        var ads_alert: Boolean = false
) : BaseResult() {

    /**
     * Four display flags; show_task is true when the response omits it.
     */
    data class Extra(
            val show_community: Boolean,
            val show_live: Boolean,
            val show_video: Boolean,
            val show_task: Boolean = true
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                // Each flag is written as an int, 1 or 0, and read back as true for any nonzero
                // value.
                writeInt(if (show_community) 1 else 0)
                writeInt(if (show_live) 1 else 0)
                writeInt(if (show_video) 1 else 0)
                writeInt(if (show_task) 1 else 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android looks
         * up to rebuild an instance from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Extra> {
            override fun createFromParcel(parcel: Parcel): Extra {
                return Extra(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Extra?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Menu(
            val task: String,
            val mine: String?,
            val college: String?,
            val trend: String?
    ) :Parcelable{

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest){
                // writeString accepts null, so the three nullable fields round-trip as null.
                writeString(task)
                writeString(mine)
                writeString(college)
                writeString(trend)
            }

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Menu> {
            override fun createFromParcel(parcel: Parcel): Menu {
                // task must not be null, so a null read becomes ""; for example, a Menu written
                // with task null and mine "x" reads back as task "" and mine "x".
                return Menu(
                        parcel.readString() ?: "",
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<Menu?> {
                return arrayOfNulls(size)
            }
        }

    }
}
