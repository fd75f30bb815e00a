/*
 * Routes events keyed by an int code or a string tag from senders to receivers through one
 * Registration per key, kept in a concurrent map. A post builds an EventMessage. Without a task
 * the message is delivered at once on the main thread or posted there. With a task, the task first
 * runs on a cached thread pool and the result is then posted to the main thread. Registrations are
 * created on first use and stay until unregister removes them.
 */
package com.landalin.xlib.eventbus;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 进程内的事件总线。事件以 int 代码（EventCodes）或字符串标签区分。
 * 登记者为事件设置处理器（如 PostRequest）和接收者；发送者发出携带值的事件，
 * 处理器在后台线程处理后，接收者在主线程收到事件消息。
 */
public final class EventBus {
    private static final EventBus defaultBus = new EventBus();

    /**
     * Keys are boxed Integer codes or String tags, so code 1 and tag "1" are different events.
     */
    private final Map<Object, Registration> registrations = new ConcurrentHashMap<>();
    /**
     * A cached pool starts a thread for each concurrent task and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return defaultBus;
    }

    public static EventSender sender(int code) {
        return defaultBus.new Sender(code);
    }

    public static EventSender sender(@NonNull String tag) {
        return defaultBus.new Sender(tag);
    }

    public static EventRegistrar registrar(int code) {
        return defaultBus.registration(code);
    }

    public static EventRegistrar registrar(@NonNull String tag) {
        return defaultBus.registration(tag);
    }

    /**
     * 注销事件：它的处理器和所有接收者
     */
    public void unregister(int code) {
        // Drops the task and all receivers; the next registrar or sender call for the code starts
        // with an empty registration.
        registrations.remove(code);
    }

    /**
     * 注销事件的一个接收者
     */
    public void unregister(int code, Object receiver) {
        registration(code).receivers.remove(receiver);
    }

    /**
     * putIfAbsent makes concurrent first callers for a key share one Registration, so a receiver
     * added on one thread is seen by a sender on another.
     */
    private Registration registration(Object key) {
        Registration registration = registrations.get(key);
        if (registration == null) {
            registration = new Registration();
            Registration old = registrations.putIfAbsent(key, registration);
            if (old != null) registration = old;
        }
        return registration;
    }

    private void dispatch(Object key, Object[] values) {
        final EventMessage message = new EventMessage(key, values);
        final Registration registration = registration(key);
        final EventTask task = registration.task;
        // The bus sets success to true only when there is no task. With a task it sets success
        // only to false on an exception, so a task that finishes normally must call
        // setSuccess(true) itself for receivers to see success.
        if (task == null) {
            message.setSuccess(true);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(registration, message);
            } else {
                mainHandler.post(() -> deliver(registration, message));
            }
            return;
        }
        // Counted before the task is submitted, so isProcessing is true as soon as post returns.
        // The decrement happens before delivery is posted, so receivers may already see
        // isProcessing false.
        registration.running.incrementAndGet();
        executor.execute(() -> {
            try {
                task.execute(message);
            } catch (Exception e) {
                message.setSuccess(false);
                message.setException(e);
            } finally {
                registration.running.decrementAndGet();
            }
            // Delivery follows the task even after an exception, with that exception stored in the
            // message.
            mainHandler.post(() -> deliver(registration, message));
        });
    }

    /**
     * Receivers that do not implement EventReceiver are skipped. The copy-on-write list lets a
     * receiver register or unregister during delivery without changing this pass.
     */
    private static void deliver(Registration registration, EventMessage message) {
        for (Object receiver : registration.receivers) {
            if (receiver instanceof EventReceiver) {
                ((EventReceiver) receiver).onEvent(message);
            }
        }
    }

    /**
     * A Sender keeps its last values, so each post sends them again; with none set, the message
     * gets an empty param array.
     */
    private final class Sender implements EventSender {
        private final Object key;
        private Object[] values;

        Sender(Object key) {
            this.key = key;
        }

        @Override
        public void setValues(Object... values) {
            this.values = values;
        }

        @Override
        public void post() {
            dispatch(key, values);
        }
    }

    private static final class Registration implements EventRegistrar {
        /**
         * Copy-on-write: delivery iterates without locking, and each add or remove copies the
         * list.
         */
        final List<Object> receivers = new CopyOnWriteArrayList<>();
        final AtomicInteger running = new AtomicInteger();
        volatile EventTask task;

        @Override
        public void setRequest(EventTask task) {
            this.task = task;
        }

        @Override
        public void bindLifecycle(Object owner) {
            // On ON_DESTROY the owner itself is removed from receivers; an owner that is not a
            // LifecycleOwner is ignored.
            if (owner instanceof LifecycleOwner) {
                ((LifecycleOwner) owner).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        receivers.remove(owner);
                    }
                });
            }
        }

        @Override
        public void register(Object receiver) {
            // A receiver registered twice still gets each message once.
            if (!receivers.contains(receiver)) {
                receivers.add(receiver);
            }
        }

        @Override
        public boolean isProcessing() {
            return running.get() > 0;
        }
    }
}
