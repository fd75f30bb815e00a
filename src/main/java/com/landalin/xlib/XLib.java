/*
 * A single instance, registered by AppContext, tracks the Activity most recently created or
 * resumed and counts started Activities. current is a weak reference so a destroyed Activity can
 * still be collected. started goes up on each start and down on each stop, and the event
 * app_is_background is posted on the EventBus when the count leaves zero or reaches it.
 */
package com.landalin.xlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示的Activity，供没有Context的地方（如加载提示）使用；
 * 应用退到后台和回到前台时发出事件 "app_is_background"（值为是否在后台）
 */
public class XLib implements Application.ActivityLifecycleCallbacks {
    private static final XLib instance = new XLib();
    private WeakReference<Activity> current = new WeakReference<>(null);
    private int started;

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
        // Clears only when the destroyed Activity is the current one, so destroying a background
        // Activity keeps the foreground reference.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Only the step from 0 to 1 posts false; opening a second Activity on top changes the
        // count without an event.
        if (started++ == 0) postBackground(false);
    }

    private static void postBackground(boolean background) {
        // If no task is registered for this tag, the bus delivers to receivers synchronously on
        // the main thread, where lifecycle callbacks run.
        EventSender sender = EventBus.sender("app_is_background");
        sender.setValues(background);
        sender.post();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The count is decremented on every stop, but a stop during a configuration change does
        // not post true.
        if (--started == 0 && !activity.isChangingConfigurations()) postBackground(true);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
