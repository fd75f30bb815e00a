/*
 * Extra product details returned as a BaseResult, where spec, help_subsidy and yj may be null.
 */
package com.rensatro.tklive.model

import android.graphics.Bitmap

data class CommodityMaterialExtra(
    val spec: ArrayList<Spec>?,
    val url: String,
    val username: String,
    val thumb_pic: String,
    val help_subsidy: String?,
    val yj: String?
) : BaseResult() {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it; it
     * starts null.
     */
    var qrCode:Bitmap?=null
}
