/*
 * Generic paged list whose list field also accepts the JSON keys vip_config, type_names or tab,
 * plus paging and extra display fields.
 */
package com.rensatro.tklive.model

import com.google.gson.annotations.SerializedName

data class ListModel<E>(
    @SerializedName(
        value = "list",
        alternate = ["vip_config", "type_names", "tab"]
    )
    var list: MutableList<E> = arrayListOf(),
    //偏移量
    var offset: Int = 0,
    //总数
    var total: Int = 0,
    // 是否有更多数据
    var hasMore: Boolean = false
) : BaseResult() {
    /**
     * Private setter, so outside code only reads this value.
     */
    var can_post = false
        private set
    var is_show = false
    var rank = 0
        private set
    val url = ""
    val amount = "0"
    val num = "0"
    val unit = ""
    val info = ""
    var next_id = "0"
    var prev_id = "0"
}
