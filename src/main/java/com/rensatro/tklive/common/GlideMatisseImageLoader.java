/*
 * Glide-backed image engine for the Matisse picker. Full images load at the requested size with
 * high priority and are fitted inside the view. Thumbnails are square bitmaps cropped to fill
 * their cell and shown over a placeholder until they are ready.
 */
package com.rensatro.tklive.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.matisse.engine.ImageEngine;

public final class GlideMatisseImageLoader implements ImageEngine {
    /**
     * Glide needs no setup, so this does nothing.
     */
    @Override
    public void init(@NonNull Context context) {
    }

    @Override
    public void loadImage(@NonNull Context context, int resizeX, int resizeY, @NonNull ImageView imageView, @NonNull Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public void loadGifImage(@NonNull Context context, int resizeX, int resizeY, @NonNull ImageView imageView, @NonNull Uri uri) {
        // asGif decodes the source as an animated GIF, with the same size, priority and fit as
        // loadImage.
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public void loadThumbnail(@NonNull Context context, int resize, Drawable placeholder, @NonNull ImageView imageView, @NonNull Uri uri) {
        // override(resize, resize) requests a square bitmap and centerCrop fills it, so grid cells
        // line up whatever the shape of the image.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(@NonNull Context context, int resize, Drawable placeholder, @NonNull ImageView imageView, @NonNull Uri uri) {
        // asBitmap decodes a single still frame, so a GIF thumbnail does not animate and looks the
        // same as one from loadThumbnail.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }
}
