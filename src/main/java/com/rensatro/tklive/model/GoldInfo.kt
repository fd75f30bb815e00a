/*
 * Gold balance and links, with optional member level and expiry.
 */
package com.rensatro.tklive.model

data class GoldInfo(
    var gold: String,
    var wechat_qrcode: String,
    var detail_url: String,
    var lev_name: String?, // 会员等级
    var lev_expires: String? // 过期时间
) : BaseResult()
