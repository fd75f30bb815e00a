/*
 * Shows a list of image URIs full-screen on a black background, one per page of a ViewPager2. Each
 * call to show replaces the pager's adapter. Pages are recycled ImageViews, and each one asks the
 * caller-supplied ImageLoader for its URI whenever it is bound. The loader reports progress
 * through LoadCallback, which swaps the placeholder, result or error drawable into that page. A
 * tap on any image is passed on as a click on the watcher itself.
 */
package com.rensatro.tklive.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * 全屏查看一组图片，左右滑动切换，图片由 ImageLoader 加载
 */
public class ImageWatcher extends FrameLayout {
    /**
     * Plugs in whatever image library the caller uses; it must report through the callback instead
     * of setting the view itself.
     */
    public interface ImageLoader {
        void load(@NonNull Context context, @NonNull Uri uri, @NonNull LoadCallback callback);
    }

    /**
     * Each stage replaces the page's whole drawable, so a null placeholder or error drawable
     * leaves the page empty.
     */
    public interface LoadCallback {
        void onLoadStarted(@Nullable Drawable placeholder);

        void onResourceReady(@NonNull Drawable resource);

        void onLoadFailed(@Nullable Drawable errorDrawable);
    }

    private final ViewPager2 pager;
    /**
     * Must be set before show, because binding a page calls it directly.
     */
    private ImageLoader loader;

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLoader(ImageLoader loader) {
        this.loader = loader;
    }

    /**
     * The adapter reads the list itself rather than a copy, so the page count and URIs follow that
     * list object. The position is an index into it.
     */
    public void show(List<Uri> uris, int position) {
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // 翻页列表会接住触摸，点击图片时交给查看器自己的点击监听
                image.setOnClickListener(v -> performClick());
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
                ImageView image = (ImageView) holder.itemView;
                // Each bind starts a new load for that index; a recycled view is reused for
                // whichever index it is bound to next.
                loader.load(getContext(), uris.get(index), new LoadCallback() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        image.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource) {
                        image.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        image.setImageDrawable(errorDrawable);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return uris.size();
            }
        });
        // Without smooth scrolling, so the watcher opens directly on the chosen image instead of
        // sliding past the earlier ones.
        pager.setCurrentItem(position, false);
    }
}
