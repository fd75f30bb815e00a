/*
 * Glide target that forwards load start, success and failure to an ImageWatcher.LoadCallback, so
 * ImageWatcher receives Drawables without binding them to a view. GlideImageWatcherLoader builds
 * one for each load.
 */
package com.rensatro.tklive.common;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensatro.tklive.imagewatcher.ImageWatcher;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class DrawableLoadTarget extends CustomTarget<Drawable> {
    final ImageWatcher.LoadCallback callback;

    DrawableLoadTarget(ImageWatcher.LoadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        callback.onLoadStarted(placeholder);
    }
    /**
     * Nothing is released here, and the callback is not told when Glide clears the request.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        callback.onResourceReady(resource);
    }
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        callback.onLoadFailed(errorDrawable);
    }
}
