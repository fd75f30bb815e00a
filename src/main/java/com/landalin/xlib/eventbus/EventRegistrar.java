package com.landalin.xlib.eventbus;

/**
 * 事件登记：为事件设置处理器、绑定生命周期和登记接收者
 */
public interface EventRegistrar {
    /**
     * 设置事件的处理器，事件发送后先由它处理，再交给接收者
     */
    void setRequest(EventTask task);

    /**
     * 绑定生命周期：owner 是 LifecycleOwner 时，它销毁后不再接收这个事件
     */
    void bindLifecycle(Object owner);

    /**
     * 登记事件，receiver 是 EventReceiver 时接收这个事件
     */
    void register(Object receiver);

    /**
     * 事件的处理器是否正在处理
     */
    boolean isProcessing();
}
