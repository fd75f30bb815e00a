/*
 * Serializable holder of five mutable, non-null strings.
 */
package com.rensatro.tklive.model

import java.io.Serializable

data class Merchant(
    var wid:String,
    var logo:String,
    var name:String,
    var url:String,
    var unid:String
):Serializable
