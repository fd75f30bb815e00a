/*
 * Implemented by receivers that EventBus calls on the main thread.
 */
package com.landalin.xlib.eventbus;

import androidx.annotation.NonNull;

/**
 * 事件接收者，在主线程收到事件（事件有处理器时，在处理完成之后）
 */
public interface EventReceiver {
    void onEvent(@NonNull EventMessage message);
}
