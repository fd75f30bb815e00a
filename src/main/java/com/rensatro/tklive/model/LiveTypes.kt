package com.rensatro.tklive.model

import com.google.gson.annotations.SerializedName

/**
 * @description:直播-商品直播分类 返回
 */
data class LiveTypes(
    @SerializedName("type_options") val types: List<Label> = arrayListOf(),
    val pay_num: Int
) : BaseResult()
