package com.rensatro.tklive.fragment

import com.rensatro.tklive.model.StatResp

internal object StatResultHandler : (StatResp) -> Unit {
    // The result is not used.
    override fun invoke(it: StatResp) {
    }
}
