/*
 * Mutable payment parameters; timestamp is the only field that is not a string.
 */
package com.rensatro.tklive.model

data class PayCfg(
    var appid:String,
    var mch_id:String,
    var nonce_str:String,
    var prepay_id:String,
    var result_code:String,
    var return_code:String,
    var return_msg:String,
    var app_sign:String,
    var trade_type:String,
    var timestamp:Int,
)
