/*
 * Base for plugins attached to an AppCompatActivity. attach stores the host, getLifecycle returns
 * the host's Lifecycle, and the host forwards its events through dispatch to the resume, pause and
 * destroy hooks, which are empty by default.
 */
package com.landalin.xlib.plugin;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Activity 的功能插件：由 AbsBaseActivity.addPlugin 挂到宿主上，随宿主暂停、恢复和销毁，
 * 生命周期即宿主的生命周期
 */
public abstract class BaseActivityPlugin implements LifecycleOwner {
    protected AppCompatActivity activity;

    public void attach(AppCompatActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // attach must run first; before it activity is null.
        return activity.getLifecycle();
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }

    // 宿主 AbsBaseActivity 调用
    public final void dispatch(Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            onDestroy();
        }
    }
}
