package com.landalin.xlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示的Activity，供没有Context的地方（如加载提示）使用
 */
public class XLib implements Application.ActivityLifecycleCallbacks {
    private static final XLib instance = new XLib();
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static XLib getInstance() {
        return instance;
    }

    /**
     * 当前显示的Activity，没有时返回应用的Context
     */
    public Context getCurrentContext() {
        Activity activity = current.get();
        return activity != null ? activity : AppContext.getContext();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
