/*
 * Carries a merchant-traffic flag and an optional Flux and makes them Parcelable; the Parcel
 * constructor must read fields in the order writeToParcel writes them, flag first, then Flux.
 */
package com.rensatro.tklive.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FluxInfo(
    // 是否使用小店流量的
    @SerializedName("merchant_flux_on")
    val isUseMerchantFlux: Boolean,
    val flux: Flux?
) : BaseResult(), Parcelable {
    constructor(source: Parcel) : this(
        1 == source.readInt(),
        source.readParcelable<Flux>(Flux::class.java.classLoader)
    ) {
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Stored as 1 or 0; reading treats only 1 as true, so any other int becomes false.
        writeInt((if (isUseMerchantFlux) 1 else 0))
        writeParcelable(flux, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FluxInfo> = object : Parcelable.Creator<FluxInfo> {
            override fun createFromParcel(source: Parcel): FluxInfo = FluxInfo(source)
            override fun newArray(size: Int): Array<FluxInfo?> = arrayOfNulls(size)
        }
    }
}
