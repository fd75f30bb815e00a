/*
 * Overlay window base class: show adds the view to the WindowManager and hide removes it.
 * isShowing is simply whether the view has a parent. onInterceptTouchEvent records the down
 * position and takes over the gesture once the finger moves past touch slop. onTouchEvent then
 * moves the window by the raw-coordinate offset from that down point. Taps that never pass the
 * slop stay with the child views. A view registered with setNoDragView never starts a drag, so it
 * can scroll.
 */
package com.rensatro.tklive.view.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 悬浮窗的基类：show/hide 加到屏幕或移除；手指拖动超过一定距离时移动整个悬浮窗，点击仍交给子 View
 */
class FloatingLayout extends FrameLayout {
    /**
     * Fields from downX through dragging hold one gesture's state, reset on each ACTION_DOWN;
     * startX/startY are the window position at that down.
     */
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams windowParams;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;
    private boolean dragDisabled;
    private View scrollView;

    FloatingLayout(Context context, int x, int y) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        windowParams = new WindowManager.LayoutParams();
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input keeps going to the app beneath; no-limits lets the window be
        // dragged partly off screen.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // Top-start gravity makes x and y plain offsets from the screen's top-left corner.
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.x = x;
        windowParams.y = y;
    }

    /**
     * 在这个子 View（如可滚动的列表）上的手势不拖动悬浮窗
     */
    void setNoDragView(View view) {
        scrollView = view;
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    /**
     * 加到屏幕上，没有悬浮窗权限时不显示
     */
    public void show() {
        if (isShowing()) return;
        try {
            // Failures, such as a missing overlay permission, are logged and the view simply stays
            // unattached.
            windowManager.addView(this, windowParams);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        if (!isShowing()) return;
        try {
            // Immediate removal detaches synchronously, so isShowing is false as soon as this
            // returns.
            windowManager.removeViewImmediate(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                startX = windowParams.x;
                startY = windowParams.y;
                dragging = false;
                // Decided once per gesture from where the finger went down.
                dragDisabled = isInside(scrollView, ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis passing the slop starts a drag; from then on this returns true, so
                // the child gets ACTION_CANCEL and later events come to onTouchEvent.
                if (!dragDisabled && (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    private static boolean isInside(View view, MotionEvent ev) {
        if (view == null || view.getVisibility() != VISIBLE) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
                && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down keeps the gesture here when it lands on no clickable child;
                // such a gesture then moves the window at once, without the slop check.
                return true;
            case MotionEvent.ACTION_MOVE:
                windowParams.x = startX + (int) (event.getRawX() - downX);
                // E.g. down at raw x 300 with window x 50, moving to 340 sets x to 90.
                windowParams.y = startY + (int) (event.getRawY() - downY);
                if (isShowing()) windowManager.updateViewLayout(this, windowParams);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
