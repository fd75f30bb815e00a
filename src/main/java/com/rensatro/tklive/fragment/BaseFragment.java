/*
 * Base fragment exposing one RxLifecycle provider bound to its own lifecycle, which subclasses use
 * to end RxJava subscriptions on lifecycle events.
 */
package com.rensatro.tklive.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import com.trello.rxlifecycle2.LifecycleProvider;

import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class BaseFragment extends Fragment {

    /**
     * Built on the first getRxLifecycle call, not at construction; Kotlin's default lazy is
     * synchronized, so every call shares one provider.
     */
    private final Lazy<LifecycleProvider<Lifecycle.Event>> rxLifecycle = LazyKt.lazy(new Function0<LifecycleProvider<Lifecycle.Event>>() {
        @Override
        public LifecycleProvider<Lifecycle.Event> invoke() {
            return AndroidLifecycle.createLifecycleProvider(BaseFragment.this);
        }
    });

    /**
     * 用于RxJava订阅的生命周期管理
     */
    public final LifecycleProvider<Lifecycle.Event> getRxLifecycle() {
        return rxLifecycle.getValue();
    }

}
