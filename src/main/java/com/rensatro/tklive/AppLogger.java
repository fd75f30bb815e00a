/*
 * Writes debug logs under the tag AppLogger, controlled by a static flag that stays false until
 * setDebug(true) is called.
 */
package com.rensatro.tklive;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 应用的调试日志（MQTT 连接状态、分享结果、PK 等），关闭调试后不输出
 */
public final class AppLogger {
    private static boolean debug;

    private AppLogger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d("AppLogger", msg);
        }
    }

    /**
     * 调试时同时以 Toast 显示
     */
    public static void log(Context context, String msg) {
        if (debug) {
            Log.d("AppLogger", msg);
            // Toast.makeText needs a thread with a Looper, so this variant is for the main thread.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
