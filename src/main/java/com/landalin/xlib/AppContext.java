/*
 * Application base that stores the application Context in a static field during onCreate and
 * registers XLib to track Activities.
 */
package com.landalin.xlib;

import android.app.Application;
import android.content.Context;

/**
 * 应用的Application基类，保存全局的Context，并跟踪当前显示的Activity
 */
public class AppContext extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(XLib.getInstance());
    }
}
