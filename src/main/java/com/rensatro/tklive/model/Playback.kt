/*
 * Holds one playback record's display, pricing and sharing fields and lets it pass between Android
 * components as a Parcelable. writeToParcel flattens the fields in declaration order, and the
 * Parcel constructor reads them back in that same order, so the two must always change together.
 * CREATOR sends Android's unparcelling to that constructor.
 */
package com.rensatro.tklive.model

import android.os.Parcel
import android.os.Parcelable

data class Playback (
        val id: String,
        var date: String?,
        var title: String?,
        var pic_path: String?,
        var duration: String?,
        var num_visitors: String?,
        var play_url: String?,
        var show: Int = 0,
        var need_pay: Boolean,
        var pay_type: Int = 0,
        var pay_item_id: String?,
        var price: String?,
        var first_frame_graph: String?,
        var benefit: String?,
        var explain_num: Int,
        var type_options: List<Label>?,
        var share: ShareInfo?
) : Parcelable {
        /**
         * Each read must match the type and position of the write in writeToParcel, or every later
         * field is read from the wrong bytes; id is forced non-null, so a null id throws here.
         */
        constructor(source: Parcel) : this(
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                1 == source.readInt(),
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                ArrayList<Label>().apply { source.readList(this, Label::class.java.classLoader) },
            source.readParcelable(ShareInfo::class.java.classLoader)
        )

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(id)
                writeString(date)
                writeString(title)
                writeString(pic_path)
                writeString(duration)
                writeString(num_visitors)
                writeString(play_url)
                writeInt(show)
                // Parcel has no boolean writer here, so need_pay is stored as 1 or 0 and the
                // constructor maps 1 back to true.
                writeInt((if (need_pay) 1 else 0))
                writeInt(pay_type)
                writeString(pay_item_id)
                writeString(price)
                writeString(first_frame_graph)
                writeString(benefit)
                writeInt(explain_num)
                // A null list is read back as an empty ArrayList, not null.
                writeList(type_options)
            writeParcelable(share, 0)
        }

        companion object {
                /**
                 * JvmField exposes CREATOR as a static Java field, which Android looks up when
                 * unparcelling.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<Playback> = object : Parcelable.Creator<Playback> {
                        override fun createFromParcel(source: Parcel): Playback = Playback(source)
                        override fun newArray(size: Int): Array<Playback?> = arrayOfNulls(size)
                }
        }
}
