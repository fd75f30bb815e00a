/*
 * Supplies a new Alert on every call, as a single shared function object.
 */
package com.rensatro.tklive.activity.pusher

import com.rensatro.tklive.common.Alert

internal object AlertProvider : () -> Alert {
    override fun invoke(): Alert = Alert()
}
