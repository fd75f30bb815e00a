/*
 * Holds one live room record that Gson fills from JSON, accepting "video_id" for id and
 * "stream_url" for rtmp_url, and that Android passes between components as a Parcelable.
 * writeToParcel writes every field in one fixed order, and the Parcel constructor reads them back
 * in that same order for CREATOR to rebuild the object. Adding, removing or reordering a property
 * means changing both sides the same way.
 */
package com.rensatro.tklive.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The non-null strings id, wid and group_id are read back with !!, so a parceled room must carry
 * them.
 */
data class LiveRoom(
    @SerializedName(value = "id", alternate = ["video_id"]) var id: String,
    var title: String?, var pic_path: String?,
    var start_time: Long = 0,
    var live_status: Int = 0,
    var group_name: String?,
    var status: String?,
    @SerializedName(value = "rtmp_url", alternate = ["stream_url"]) val rtmp_url: String?,
    var wid: String,
    var unid: String?,
    val horizontal_icon: String?,
    /** 0：免费  1：付费  2：加密 */
    val pay_type: Int = Type_Free,
    val price: Float = 0f,
    val code: String?,
    val group_id: String,
    var is_trans: Boolean,
    var be_trans_live_name: String?,
    val merchant_name: String?,
    var has_notice: Boolean,
    val notice_edit: String?,
    val notice_create: String?,
    val statistic_url: String?,
    var benefit: String?,
    val order_top_url: String?,
    val paid_user_url: String?,
    val share_info: ShareInfo?,
    val share_notice: ShareInfo?,
    @SerializedName(value = "url") val steamUrl: SteamUrl?,
    val pc_play_obs: List<String>? = null,
    val pc_live_docs: String?,
    val push_device: Int,
    val redpaper_show: Boolean,
    val content: String?
) : Parcelable {

  companion object {
    /**
     * These are the pay_type codes, and Type_Free is also its default.
     */
    const val Type_Free = 0
    const val Type_Payment = 1
    const val Type_Password = 2

    @JvmField
    val CREATOR: Parcelable.Creator<LiveRoom> = object : Parcelable.Creator<LiveRoom> {
      // This delegates to the Parcel constructor, so it depends on writeToParcel's field order.
      override fun createFromParcel(source: Parcel): LiveRoom = LiveRoom(source)
      override fun newArray(size: Int): Array<LiveRoom?> = arrayOfNulls(size)
    }
  }

  /**
   * The reads follow writeToParcel's order exactly, and a mismatch shifts every later field. Each
   * boolean is true only when its stored int is 1.
   */
  constructor(source: Parcel) : this(
      source.readString()!!, source.readString(), source.readString(),
      source.readLong(),
      source.readInt(), source.readString(), source.readString(),
      source.readString(), source.readString()!!, source.readString(),
      source.readString(), source.readInt(), source.readFloat(),
      source.readString(), source.readString()!!, 1 == source.readInt(),
      source.readString(), source.readString(), 1 == source.readInt(),
      source.readString(), source.readString(), source.readString(),
      source.readString(), source.readString(), source.readString(),
      source.readParcelable<ShareInfo>(ShareInfo::class.java.classLoader),
      source.readParcelable<ShareInfo>(ShareInfo::class.java.classLoader),
      source.readParcelable<SteamUrl>(SteamUrl::class.java.classLoader),
      source.createStringArrayList(), source.readString(),
      source.readInt(), 1 == source.readInt(), source.readString()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(id)
    writeString(title)
    writeString(pic_path)
    writeLong(start_time)
    writeInt(live_status)
    writeString(group_name)
    writeString(status)
    writeString(rtmp_url)
    writeString(wid)
    writeString(unid)
    writeString(horizontal_icon)
    writeInt(pay_type)
    writeFloat(price)
    writeString(code)
    writeString(group_id)
    // A Parcel here has no boolean write, so each flag is stored as 1 or 0.
    writeInt((if (is_trans) 1 else 0))
    writeString(be_trans_live_name)
    writeString(merchant_name)
    writeInt((if (has_notice) 1 else 0))
    writeString(notice_edit)
    writeString(notice_create)
    writeString(statistic_url)
    writeString(benefit)
    writeString(order_top_url)
    writeString(paid_user_url)
    // Nested objects are read back with the ShareInfo or SteamUrl class loader.
    writeParcelable(share_info, 0)
    writeParcelable(share_notice, 0)
    writeParcelable(steamUrl, 0)
    // A null list is written as a marker that createStringArrayList turns back into null.
    writeStringList(pc_play_obs)
    writeString(pc_live_docs)
    writeInt(push_device)
    writeInt(if (redpaper_show) 1 else 0)
    writeString(content)
  }

  /**
   * There are no file descriptors to report, so this returns 0.
   */
  override fun describeContents(): Int = 0
}
