/*
 * Carries one post through the bus: the key, the sent params, and a values list that starts as a
 * copy of the params and collects the task's results. The first addValue replaces the first Map in
 * values and later calls append. Lookups by type search values first and then fall back to the
 * original params.
 */
package com.landalin.xlib.eventbus;

import androidx.annotation.NonNull;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 事件消息：事件的代码（或标签）、发送时携带的值、处理器加入的结果和处理状态。
 * 处理器的第一个结果是对请求参数（发送的第一个 Map）的回答，在值中取代它；其余结果排在发送的值之后
 */
public class EventMessage {
    private final Object key;
    private final Object[] params;
    private final List<Object> values;
    private boolean answered;
    private boolean success;
    private Exception exception;

    EventMessage(@NonNull Object key, Object[] params) {
        this.key = key;
        // Null params become an empty array, so the lookups below need no null check.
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
     * 按位置取发送时携带的值
     */
    @SuppressWarnings("unchecked")
    public <T> T getParam(int index) {
        // An index past the end returns null rather than throwing.
        return index < params.length ? (T) params[index] : null;
    }

    /**
     * 取发送时携带的第一个属于该类的值
     */
    @SuppressWarnings("unchecked")
    public <T> T getParam(Class<T> clazz) {
        for (Object param : params) {
            if (clazz.isInstance(param)) {
                return (T) param;
            }
        }
        return null;
    }

    /**
     * 按位置取值：发送时携带的值，其中请求参数已由处理器的回答取代，再是处理器的其余结果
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
     * 取第一个属于该类型（泛型按其原始类）的值，最后找被回答取代的请求参数
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(Type type) {
        // Gson's raw-type helper maps a generic type such as List<String> to List, so matching
        // ignores type arguments.
        Class<?> rawType = $Gson$Types.getRawType(type);
        for (Object value : values) {
            if (rawType.isInstance(value)) {
                return (T) value;
            }
        }
        // The fallback lets the Map replaced by an answer still be found through its type.
        return (T) getParam(rawType);
    }

    /**
     * 处理器加入处理结果：第一个结果取代请求参数（没有时排在后面），其余的排在后面
     */
    public void addValue(Object value) {
        // answered is set on the first call even when no Map exists. Example: params ["id", map]
        // with addValue(a), addValue(b) gives values ["id", a, b]; params ["id"] gives ["id", a,
        // b] as well.
        if (!answered) {
            answered = true;
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) instanceof Map) {
                    values.set(i, value);
                    return;
                }
            }
        }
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
