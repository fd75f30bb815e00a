package com.rensatro.tklive.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import d.d.a.b;

import g.d0.c.a;
import g.f_2;
import g.g_2;

public abstract class BaseFragment extends Fragment {

    private final f_2<b<Lifecycle.Event>> rxLifecycle = g_2.b(new a<b<Lifecycle.Event>>() {
        @Override
        public b<Lifecycle.Event> invoke() {
            return AndroidLifecycle.createLifecycleProvider(BaseFragment.this);
        }
    });

    /**
     * 用于RxJava订阅的生命周期管理
     */
    public final b<Lifecycle.Event> getRxLifecycle() {
        return rxLifecycle.getValue();
    }

}
