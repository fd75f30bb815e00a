/*
 * Describes a material entry that carries a list of Label tabs. Each Label is Parcelable:
 * writeToParcel writes label, value, num and unit in that order, and CREATOR rebuilds it by
 * reading them back in the same order.
 */
package com.rensatro.tklive.model

import android.os.Parcel
import android.os.Parcelable

data class UserMaterial(
    val id: String,
    val name: String,
    val logo: String,
    val own: Boolean,
    val tab: List<Label>
) : BaseResult() {
    class Label(
        val label: String,
        val value: Int,
        var num: Int,
        val unit: String
    ) : Parcelable {
        /**
         * The reads must match the write order exactly. A null label throws through !!, while a
         * null unit becomes an empty string.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: ""
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(label)
            parcel.writeInt(value)
            parcel.writeInt(num)
            parcel.writeString(unit)
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * It must be named CREATOR for Parcelable unmarshalling to find it. newArray returns a
         * null-filled array of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<Label> {
            override fun createFromParcel(parcel: Parcel): Label {
                return Label(parcel)
            }

            override fun newArray(size: Int): Array<Label?> {
                return arrayOfNulls(size)
            }
        }
    }
}
