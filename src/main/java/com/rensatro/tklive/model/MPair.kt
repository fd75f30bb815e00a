/*
 * Mutable, serializable pair of two values.
 */
package com.rensatro.tklive.model

import java.io.Serializable

data class MPair<A,B>(
    var first:A,var second:B
):Serializable {
    /**
     * Prints the values without field names, e.g. MPair(1, x).
     */
    override fun toString(): String = "MPair($first, $second)"
}
