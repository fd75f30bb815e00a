package com.landalin.xlib.eventbus;

import androidx.annotation.NonNull;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 事件消息：事件的代码（或标签）、发送时携带的值、处理器加入的结果和处理状态
 */
public class EventMessage {
    private final Object key;
    private final Object[] params;
    private final List<Object> values;
    private boolean success;
    private Exception exception;

    EventMessage(@NonNull Object key, Object[] params) {
        this.key = key;
        this.params = params == null ? new Object[0] : params;
        this.values = new ArrayList<>(Arrays.asList(this.params));
    }

    public boolean isEvent(int code) {
        return key.equals(code);
    }

    public boolean isEvent(String tag) {
        return key.equals(tag);
    }

    /**
     * 发送时携带的值
     */
    public Object[] getParams() {
        return params;
    }

    /**
     * 按位置取值：先是发送时携带的值，再是处理器加入的值
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(int index) {
        return index < values.size() ? (T) values.get(index) : null;
    }

    /**
     * 取第一个属于该类的值
     */
    public <T> T getValue(Class<T> clazz) {
        return getData(clazz);
    }

    public <T> T getValueOrDefault(Class<T> clazz, T defaultValue) {
        T value = getValue(clazz);
        return value != null ? value : defaultValue;
    }

    /**
     * 取第一个属于该类型（泛型按其原始类）的值
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(Type type) {
        Class<?> rawType = $Gson$Types.getRawType(type);
        for (Object value : values) {
            if (rawType.isInstance(value)) {
                return (T) value;
            }
        }
        return null;
    }

    /**
     * 处理器加入处理结果
     */
    public void addValue(Object value) {
        values.add(value);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 处理器抛出的异常，没有时为null
     */
    public Exception getException() {
        return exception;
    }

    void setException(Exception exception) {
        this.exception = exception;
    }
}
