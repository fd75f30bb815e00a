/*
 * Detects the soft keyboard by comparing the window's visible frame with the root view height on
 * every global layout pass. of wraps an activity. setListener registers a layout listener on the
 * decor view and, for lifecycle-aware activities, removes it on destroy. Each setListener call
 * adds a separate listener with its own state.
 */
package com.rensatro.tklive.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 监听软键盘的显示与隐藏：根据窗口可见区域的变化判断，并给出键盘高度
 */
public class KeyboardVisibilityEvent {

    public interface KeyboardListener {
        void onVisibilityChanged(boolean isOpen, int keyboardHeight);
    }

    private final Activity activity;

    private KeyboardVisibilityEvent(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardVisibilityEvent of(@NonNull Activity activity) {
        return new KeyboardVisibilityEvent(activity);
    }

    /**
     * 开始监听，Activity 销毁时自动移除
     */
    public void setListener(@NonNull final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            // Starts as closed with height 0, so nothing is reported until the keyboard first
            // appears.
            private boolean wasOpen;
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                // With root 2400 and visible bottom 1500, 900 is over 360, so the keyboard counts
                // as open at 900. A 130-pixel bottom bar stays under 360 and counts as closed.
                int keyboardHeight = rootHeight - visible.bottom;
                // 被遮挡的高度超过屏幕的 15% 视为键盘弹出（排除导航栏）
                boolean isOpen = keyboardHeight > rootHeight * 0.15f;
                if (!isOpen) keyboardHeight = 0;
                // Fires only on a change: open and closed swap, or the height changes while the
                // keyboard stays open.
                if (isOpen != wasOpen || (isOpen && keyboardHeight != lastHeight)) {
                    wasOpen = isOpen;
                    lastHeight = keyboardHeight;
                    listener.onVisibilityChanged(isOpen, keyboardHeight);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The listener is removed on destroy only when the activity is a LifecycleOwner.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            });
        }
    }
}
