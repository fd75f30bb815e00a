package com.rensatro.tklive.model

/** 短视频的侧边信息：作者的加微信二维码 */
data class Side(var qrcode: Qrcode? = null) {

    /** show 为 true 时显示"加微信"按钮 */
    data class Qrcode(var show: Boolean = false, var info: Info? = null)

    /** 二维码图片地址和说明 */
    data class Info(var url: String = "", var desc: String? = null)
}
