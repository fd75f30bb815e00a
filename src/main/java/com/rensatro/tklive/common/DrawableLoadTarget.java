package com.rensatro.tklive.common;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensatro.tklive.imagewatcher.ImageWatcher;
import com.bumptech.glide.p.l.c_2;
import com.bumptech.glide.request.transition.Transition;

public final class DrawableLoadTarget extends c_2<Drawable> {
    final ImageWatcher.LoadCallback callback;

    DrawableLoadTarget(ImageWatcher.LoadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void a(@Nullable Drawable placeholder) {
        super.a(placeholder);
        callback.onLoadStarted(placeholder);
    }
    @Override
    public void i(@Nullable Drawable placeholder) {
    }
    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        callback.onResourceReady(resource);
    }
    @Override
    public void b(@Nullable Drawable errorDrawable) {
        super.b(errorDrawable);
        callback.onLoadFailed(errorDrawable);
    }
}
