/*
 * Handle from EventBus.sender; the values set before post travel in the message.
 */
package com.landalin.xlib.eventbus;

/**
 * 事件发送者：设置事件携带的值，然后发送
 */
public interface EventSender {
    void setValues(Object... values);

    void post();
}
