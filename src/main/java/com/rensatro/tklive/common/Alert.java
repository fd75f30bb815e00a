/*
 * Shows a message bar in the activity's content view and removes it after a delay. One TextView is
 * created on first use and reused for every later call. The main-thread handler holds at most one
 * pending removal.
 */
package com.rensatro.tklive.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 屏幕顶部（或指定位置）的提示条，显示一段时间后消失，如"网络不佳"
 */
public class Alert {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView view;

    public void show(Activity activity, int gravity, String msg, int durationMs) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (view == null) {
            view = new TextView(activity);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xCC000000);
            int padding = SizeUtils.dp2px(10);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
        }
        // A view can have only one parent, so it is detached before being added again, possibly to
        // another activity's content.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setText(msg);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        // Dropping the old pending removal gives each message its full time. Shown for 2000 ms at
        // t=0 and again at t=1500, the bar disappears at 3500, not at 2000.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }, durationMs);
    }
}
