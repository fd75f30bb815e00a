/*
 * Response wrapper with status, error info and a generic list payload.
 */
package com.rensatro.tklive.model

data class ListResp<T>(
    var ok: Boolean = false,  // 请求结果
    var errorid: Int = 0,        // 错误码
    var error: String = "",    //  错误提示消息
    var servertime: Int = 0,
    var list: T
) {

    fun isEmpty(): Boolean {
        return list.let {
            // T must be a List here, or the cast throws ClassCastException.
            it as List<*>
        }.size == 0
    }
}
