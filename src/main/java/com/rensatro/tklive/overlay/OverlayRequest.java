/*
 * Drives one overlay-permission request for an activity. After the callbacks are set with chained
 * setters, start checks the permission and does one of three things. It runs granted; or it hands
 * the rationale a callback whose execute opens settings and whose cancel runs denied; or it opens
 * settings directly. Once the settings screen starts, an application lifecycle callback waits for
 * the same activity to resume and rechecks the permission. Every outcome goes through run, so
 * unset callbacks are skipped.
 */
package com.rensatro.tklive.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 一次悬浮窗权限申请：已授权直接回调 onGranted；否则（可先说明原因）打开系统设置页，
 * 用户返回页面后再检查一次结果
 */
public class OverlayRequest {

    public interface Rationale {
        void onRationale(@NonNull OverlayCallback callback);
    }

    private final Activity activity;
    private Rationale rationale;
    private Runnable granted;
    private Runnable denied;

    OverlayRequest(Activity activity) {
        this.activity = activity;
    }

    public OverlayRequest onRationale(@Nullable Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public OverlayRequest onGranted(@Nullable Runnable granted) {
        this.granted = granted;
        return this;
    }

    public OverlayRequest onDenied(@Nullable Runnable denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (canDrawOverlays()) {
            run(granted);
        } else if (rationale != null) {
            rationale.onRationale(new OverlayCallback() {
                @Override
                public void execute() {
                    openSettings();
                }

                @Override
                public void cancel() {
                    run(denied);
                }
            });
        } else {
            openSettings();
        }
    }

    private boolean canDrawOverlays() {
        // Below Android M the permission is granted at install time, so the check passes without
        // asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the intent, the request ends as denied and no lifecycle
            // callback is registered.
            run(denied);
            return;
        }
        // 用户从设置页返回（页面恢复）时检查结果
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity resumed) {
                // Resumes of other activities are ignored. The first resume of this activity
                // unregisters the callback, so the check runs only once.
                if (resumed != activity) return;
                application.unregisterActivityLifecycleCallbacks(this);
                // 部分系统刚返回时权限状态还未更新，稍等再检查
                new Handler(Looper.getMainLooper()).postDelayed(() -> run(canDrawOverlays() ? granted : denied), 300);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity destroyed) {
                // If the activity is destroyed before it resumes, the callback is removed and
                // neither granted nor denied runs.
                if (destroyed == activity) application.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(@NonNull Activity a, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
            }
        });
    }

    private static void run(@Nullable Runnable action) {
        if (action != null) action.run();
    }
}
