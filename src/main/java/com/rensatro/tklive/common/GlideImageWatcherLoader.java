/*
 * Image loader for ImageWatcher that has Glide fetch the uri as a Drawable and reports the result
 * through a DrawableLoadTarget that wraps the given callback.
 */
package com.rensatro.tklive.common;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.rensatro.tklive.imagewatcher.ImageWatcher;
import com.bumptech.glide.Glide;

public final class GlideImageWatcherLoader implements ImageWatcher.ImageLoader {
    @Override
    public void load(@NonNull Context context, @NonNull Uri uri, @NonNull final ImageWatcher.LoadCallback lc) {
        Glide.with(context)
                .load(uri)
                .into(new DrawableLoadTarget(lc));
    }
}
