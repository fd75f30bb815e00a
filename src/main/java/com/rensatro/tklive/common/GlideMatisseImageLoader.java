package com.rensatro.tklive.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.matisse.e.a;

public final class GlideMatisseImageLoader implements a {
    @Override
    public void init(@NonNull Context context) {
    }

    @Override
    public void a(@NonNull Context context, int resizeX, int resizeY, @NonNull ImageView imageView, @NonNull Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .l())
                .into(imageView);
    }

    @Override
    public void b(@NonNull Context context, int resizeX, int resizeY, @NonNull ImageView imageView, @NonNull Uri uri) {
        Glide.with(context)
                .l()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .l())
                .into(imageView);
    }

    @Override
    public void c(@NonNull Context context, int resize, Drawable placeholder, @NonNull ImageView imageView, @NonNull Uri uri) {
        Glide.with(context)
                .g()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .X(placeholder)
                        .d())
                .into(imageView);
    }

    @Override
    public void d(@NonNull Context context, int resize, Drawable placeholder, @NonNull ImageView imageView, @NonNull Uri uri) {
        Glide.with(context)
                .g()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .X(placeholder)
                        .d())
                .into(imageView);
    }
}
