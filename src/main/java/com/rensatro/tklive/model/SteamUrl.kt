/*
 * Carries one nullable string through a Parcel. The secondary constructor reads exactly the single
 * string that writeToParcel writes, so both sides must change together.
 */
package com.rensatro.tklive.model

import android.os.Parcel
import android.os.Parcelable

/** 直播间的拉流地址，origin 为原始流 */
data class SteamUrl(val origin: String?) : Parcelable {
    constructor(source: Parcel) : this(source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(origin)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SteamUrl> = object : Parcelable.Creator<SteamUrl> {
            override fun createFromParcel(source: Parcel): SteamUrl = SteamUrl(source)
            // The array's elements start as null, as the Creator contract expects.
            override fun newArray(size: Int): Array<SteamUrl?> = arrayOfNulls(size)
        }
    }
}
