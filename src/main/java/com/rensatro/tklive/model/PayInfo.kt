/*
 * Extends BaseResult with a nullable PayCfg that callers must null-check.
 */
package com.rensatro.tklive.model

data class PayInfo(
    var cfg:PayCfg?
):BaseResult()
