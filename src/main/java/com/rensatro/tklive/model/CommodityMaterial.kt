/*
 * Holds a named content item, its list of picture strings and the Commodity it belongs to; it does
 * not extend BaseResult.
 */
package com.rensatro.tklive.model

data class CommodityMaterial(
    val id: String,
    val name: String,
    val logo: String,
    val content: String,
    val wid: String,
    val unid: String,
    val user_id: String,
    val created_at: String,
    val pictures: ArrayList<String>,
    val product: Commodity
)
