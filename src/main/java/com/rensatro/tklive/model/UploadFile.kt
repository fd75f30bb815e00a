/*
 * Upload result extending BaseResult; Gson reads the JSON key "location" into imgUrl, beside width
 * and height.
 */
package com.rensatro.tklive.model

import com.google.gson.annotations.SerializedName

data class UploadFile(
    @SerializedName("location")
    val imgUrl: String,
    val width: Int,
    val height: Int
) : BaseResult()
