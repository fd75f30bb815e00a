/*
 * Static entry point only: the private constructor blocks instances, and request returns a new
 * OverlayRequest bound to the given activity for chained setup.
 */
package com.rensatro.tklive.overlay;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * 悬浮窗权限（SYSTEM_ALERT_WINDOW）的申请入口：
 * OverlayPermission.request(activity).onRationale(..).onGranted(..).onDenied(..).start()
 */
public final class OverlayPermission {
    private OverlayPermission() {
    }

    public static OverlayRequest request(@NonNull Activity activity) {
        return new OverlayRequest(activity);
    }
}
