/*
 * Touch listener that drags a view by changing its translation, keeps it inside its parent, and
 * tells subclasses when a drag starts, moves and ends. A press records the parent size and the
 * start point. Each move applies the clamped step. A release within 100 ms of the press counts as
 * a click, not as a drag end.
 */
package com.rensatro.tklive.common;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class DraggableTouchListener implements View.OnTouchListener {
    private long pressTime;
    private float lastRawX;
    private float lastRawY;
    private int maxX;
    private int maxY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Parent bounds are read once per press, and the view's parent must be a ViewGroup
                // or the cast fails.
                maxX = ((ViewGroup) v.getParent()).getWidth();
                maxY = ((ViewGroup) v.getParent()).getHeight();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                pressTime = System.currentTimeMillis();
                onDragStart(v);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                // Each step is shortened so that no edge leaves the parent. For example, with
                // getX() at 10 and dx at -25, dx becomes -10 and the view stops at 0.
                if (v.getX() + dx < 0) {
                    dx = 0 - v.getX();
                }
                if (v.getX() + v.getWidth() + dx > maxX) {
                    dx = maxX - v.getX() - v.getWidth();
                }
                if (v.getY() + dy < 0) {
                    dy = 0 - v.getY();
                }
                if (v.getY() + v.getHeight() + dy > maxY) {
                    dy = maxY - v.getY() - v.getHeight();
                }
                v.setTranslationX(v.getTranslationX() + dx);
                v.setTranslationY(v.getTranslationY() + dy);
                onDrag(v, dx, dy);
                // Stores the raw point, not the clamped one, so movement made while the view is
                // pinned at an edge is dropped rather than saved up.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - pressTime < 100) {
                    v.performClick();
                } else {
                    onDragEnd(v);
                }
                break;
        }
        // Always consumes the event, so the later moves and the release keep arriving.
        return true;
    }


    protected abstract void onDragStart(View v);

    protected abstract void onDrag(View v, float dx, float dy);

    protected abstract void onDragEnd(View v);
}
