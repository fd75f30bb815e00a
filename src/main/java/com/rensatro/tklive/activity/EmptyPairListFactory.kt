/*
 * Function object that returns a new, empty ArrayList of MPair<Int, String> on every call.
 */
package com.rensatro.tklive.activity

import com.rensatro.tklive.model.MPair

internal object EmptyPairListFactory : () -> ArrayList<MPair<Int, String>> {
    override fun invoke(): ArrayList<MPair<Int, String>> {
        return ArrayList()
    }
}
