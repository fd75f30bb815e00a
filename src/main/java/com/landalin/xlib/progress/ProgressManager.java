/*
 * Process-wide controller for one progress indicator drawn by a swappable ProgressDisplay. UI
 * calls made off the main thread are posted to the main looper. Each show first dismisses a
 * visible indicator, then schedules hideRunnable to auto-dismiss after the given timeout (20
 * seconds by default).
 */
package com.landalin.xlib.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

public class ProgressManager {
    private ProgressDisplay display;
    private Handler handler;
    /**
     * Kept as one shared instance so that removeCallbacks can find and cancel the pending
     * auto-hide.
     */
    private Runnable hideRunnable = this::dismiss;

    /**
     * The instance is created on the first getInstance call, guarded by class initialization.
     */
    private static final class SingletonHolder {
        private static final ProgressManager INSTANCE = new ProgressManager();
    }

    public static ProgressManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ProgressManager() {
        handler = new Handler(Looper.getMainLooper());
        display = new ProgressDialogManager(); //默认使用进度条
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void showDisplay(CharSequence msg) {
        this.display.showMessage(msg);
    }

    private void dismissDisplay() {
        this.display.dismiss();
    }

    public synchronized void dismiss() {
        // Cancelling first stops an earlier timeout from firing again after this dismiss.
        handler.removeCallbacks(hideRunnable);
        if (isMainThread()) {
            dismissDisplay();
        } else {
            handler.post(() -> {
                dismissDisplay();
            });
        }
    }

    public void setDisplay(ProgressDisplay display) {
        this.display = display;
    }

    public boolean isShowing() {
        return display.isShowing();
    }

    public synchronized void show() {
        showFor(20 * DateUtils.SECOND_IN_MILLIS);
    }

    public synchronized void showFor(long duration) {
        showWithDuration(null, null, duration);
    }

    public synchronized void showIn(Context context, CharSequence msg) {
        showWithDuration(context, msg, 20 * DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * For example, show() calls showFor(20000), which passes a null context and message and hides
     * after 20 seconds unless dismissed sooner. On the main thread the context reaches
     * showMessageIn; from other threads only the message is posted.
     */
    public synchronized void showWithDuration(Context context, CharSequence msg, long duration) {
        if (isShowing()) {
            dismiss();
        }
        if (isMainThread()) {
            this.display.showMessageIn(context, msg);
        } else {
            handler.post(() -> {
                showDisplay(msg);
            });
        }
        // Removing before posting leaves at most one pending timeout, so a new show restarts the
        // countdown.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, duration);
    }

    public synchronized void showMessage(CharSequence msg) {
        showMessageFor(msg, 20 * DateUtils.SECOND_IN_MILLIS);
    }

    public synchronized void showMessageFor(CharSequence msg, long duration) {
        showWithDuration(null, msg, duration);
    }
}
