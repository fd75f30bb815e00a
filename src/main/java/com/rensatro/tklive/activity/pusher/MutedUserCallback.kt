/*
 * On success of the observed request, shows a short toast confirming the user was muted; failures
 * are left to ToastErrorObserver.
 */
package com.rensatro.tklive.activity.pusher

import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.BaseResult
import com.blankj.utilcode.util.ToastUtils

class MutedUserCallback : ToastErrorObserver<BaseResult>() {

    override fun onSuccess(result: BaseResult) {
        ToastUtils.showShort("已禁言该用户")
    }
}
