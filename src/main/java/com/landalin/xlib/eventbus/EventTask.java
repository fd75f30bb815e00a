/*
 * Work the bus runs off the main thread before delivery; an exception marks failure.
 */
package com.landalin.xlib.eventbus;

import androidx.annotation.NonNull;

/**
 * 事件处理器（如网络请求），在后台线程处理事件，把结果加入事件消息中
 */
public interface EventTask {
    void execute(@NonNull EventMessage message) throws Exception;
}
