/*
 * Parcelable pair of nullable number and unit strings, written to and read back from a Parcel in
 * the same order.
 */
package com.rensatro.tklive.model

import android.os.Parcel
import android.os.Parcelable

data class Flux(
    var number : String? = "" ,
    var unit:String? = "") : Parcelable {
    /**
     * Reads number and then unit, matching the order writeToParcel writes them; reordering either
     * side would swap the fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(number)
        writeString(unit)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Flux> = object : Parcelable.Creator<Flux> {
            override fun createFromParcel(source: Parcel): Flux = Flux(source)
            override fun newArray(size: Int): Array<Flux?> = arrayOfNulls(size)
        }
    }
}
