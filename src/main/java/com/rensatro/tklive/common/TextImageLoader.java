/*
 * Fills image placeholders inside a TextView's spanned text with pictures fetched by URL through
 * Glide. getPlaceholder returns a cached drawable at once, or a transparent placeholder keyed by
 * the URL and queues that URL. The queue is drained one load at a time: cache hits are served
 * immediately and a miss starts a Glide request. When that request ends, its callback caches the
 * result, swaps the matching placeholder span for a scaled image span, clears the loading flag and
 * continues with the queue. The cache is static and shared by all instances, while the queue and
 * flag belong to one instance.
 */
package com.rensatro.tklive.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.EncryptUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

public class TextImageLoader {
    /**
     * 待加载的图片地址及目标 TextView 队列
     */
    private final LinkedBlockingQueue<Pair<String, TextView>> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * 图片资源缓存k-v
     */
    private static final LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(
            (int) (Runtime.getRuntime().totalMemory() / 1024 / 8)) {
        // Capacity is in kilobytes, one eighth of the heap the runtime currently holds. A bitmap
        // drawable counts its allocation in whole kilobytes, so 40,000 bytes counts as 39, and any
        // other drawable counts as 1.
        @Override
        protected int sizeOf(String key, Drawable value) {
            if (value instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
                return bitmap.getAllocationByteCount() / 1024;
            }
            return super.sizeOf(key, value);
        }
    };
    /**
     * 是否有图片正在加载
     */
    private boolean isLoading;

    private void enqueue(String url, TextView target) {
        /**
         * 加入队列后处理队列：有缓存时直接刷到页面上，缓存没有时，再去异步加载图片
         */
        Pair<String, TextView> pair = new Pair<>(url, target);
        pendingQueue.offer(pair);
        processQueue();
    }

    /**
     * Returns at once while a load is in flight, and the load's callbacks call it again
     * afterwards. Cache hits are handled synchronously and recurse to the next entry, so a run of
     * hits drains in one call, while the first miss pauses draining until its callback.
     */
    private void processQueue() {
        if (isLoading) {
            return;
        }

        Pair<String, TextView> pair = pendingQueue.poll();
        if (pair == null) {
            return;
        }

        final String key = pair.first;
        final TextView view = pair.second;

        Drawable drawable = drawableCache.get(key);
        if (drawable != null) {
            replacePlaceholder(view, drawable, key);
            processQueue();
            return;
        }
        /**
         * 没有缓存，标记当前正在加载，调用glide进行加载
         */
        isLoading = true;

        // 加载图片的宽高
        int imageSize = 120;
        TextViewTarget mainTarget = new TextViewTarget(pair.second) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The result is cached with its 120-pixel bounds even when the TextView has since
                // been collected, so later requests for the same URL hit the cache.
                resource.setBounds(0, 0, imageSize, imageSize);
                // cache process
                drawableCache.put(key, resource);
                /**
                 * 替换占位符
                 */
                if (getTextView() == null) {
                    clearTarget();
                    isLoading = false;
                    processQueue();
                    return;
                }
                replacePlaceholder(getTextView(), resource, key);
                clearTarget();
                /**
                 * 取消正在加载标记，处理队列消息
                 */
                isLoading = false;
                processQueue();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed URL is not cached, so a later getPlaceholder call for it queues a fresh
                // load.
                clearTarget();
                isLoading = false;
                processQueue();
            }
        };

        /**
         * 启动图片加载
         */
        Glide.with(pair.second)
                .load(buildResizeUrl(key))
                .override(imageSize)
                .into(mainTarget);
    }

    /**
     * Only the Glide request uses the rewritten URL, and cache and placeholder keys stay the
     * original. Empty input gives an empty string, and a URL already holding the marker is
     * returned unchanged; otherwise a.png becomes a.png?x-oss-process=image/resize,h_150.
     */
    private static String buildResizeUrl(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        if (src.contains("x-oss-process=image")) {
            return src;
        } else {
            // opt img size
            return src + "?x-oss-process=image/resize,h_150";
        }
    }

    /**
     * 获取缓存图片，没有缓存时返回占位图并加入加载队列
     */
    public static Drawable getPlaceholder(@NonNull String key, @NonNull TextView target, @NonNull TextImageLoader textImageLoader) {
        Drawable placeholder = drawableCache.get(key);
        // Each miss queues the URL again; if an earlier load for it has succeeded by the time this
        // entry is polled, the entry is served from the cache without a new request.
        if (placeholder == null) {
            // init place holder
            placeholder = new KeyedPlaceholderDrawable(key, 0);
            // Color 0 is fully transparent, so the placeholder is an invisible square one text
            // line high and wide that reserves space until the image arrives.
            placeholder.setBounds(0, 0, (int) getTextHeight(target), (int) getTextHeight(target));

            textImageLoader.enqueue(key, target);
        }
        return placeholder;
    }

    /**
     * 按目标高度等比缩放图片
     */
    public static Drawable scaleDrawable(Drawable source, float newHeight) {
        if (source == null) {
            source = new ColorDrawable(Color.TRANSPARENT);
        }
        // Keeps the aspect ratio: a 120 x 60 source at height 30 gets scale 0.5 and bounds 60 x
        // 30. The bounds are set on the drawable passed in, so the cached instance changes too.
        float scale = newHeight / source.getIntrinsicHeight();
        int scaledWidth = (int) (source.getIntrinsicWidth() * scale);
        source.setBounds(0, 0, scaledWidth, (int) newHeight);
        return source;
    }

    /**
     * 占位符替换成图片
     */
    private void replacePlaceholder(TextView target, Drawable resource, String key) {
        CharSequence text = target.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            int targetSpanIndex = -1;

            // Only the first span whose placeholder matches the key is replaced; if the text is
            // not spanned or holds no such placeholder, for instance after new text was set,
            // nothing happens.
            CenteredImageSpan[] imgs = spanned.getSpans(0, text.length(), CenteredImageSpan.class);
            for (int i = 0; i < imgs.length; i++) {
                Drawable drawable = imgs[i].getDrawable();
                if (drawable instanceof KeyedPlaceholderDrawable && ((KeyedPlaceholderDrawable) drawable).matchesKey(key)) {
                    targetSpanIndex = i;
                    break;
                }
            }
            if (targetSpanIndex == -1) {
                return;
            }
            CenteredImageSpan placeholderSpan = imgs[targetSpanIndex];
            int start = spanned.getSpanStart(placeholderSpan);
            int end = spanned.getSpanEnd(placeholderSpan);
            Drawable scaledResource = scaleDrawable(resource, getTextHeight(target)); // scale here
            SpannableString wrapper = new SpannableString(spanned);
            wrapper.setSpan(new CenteredImageSpan(scaledResource), start, end, spanned.getSpanFlags(placeholderSpan));
            // replace
            target.setText(wrapper);
        }
    }

    public static float getTextHeight(@NonNull TextView textView) {
        Paint textPaint = textView.getPaint();
        // Ascent is negative, so ascent -28 and descent 7 give a height of 35 pixels.
        return textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
    }

    private static class KeyedPlaceholderDrawable extends ColorDrawable {
        private final String key;

        KeyedPlaceholderDrawable(String key, @ColorInt int color) {
            super(color);
            // Stores the MD5 hex of the URL, and matchesKey hashes its argument the same way,
            // never matching an empty one.
            this.key = EncryptUtils.encryptMD5ToString(key);
        }

        boolean matchesKey(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String md5 = EncryptUtils.encryptMD5ToString(url);
            return TextUtils.equals(key, md5);
        }
    }

    private abstract static class TextViewTarget extends CustomTarget<Drawable> {
        /**
         * Held weakly so a pending load does not keep the TextView alive; getTextView returns null
         * once the TextView has been collected.
         */
        private WeakReference<TextView> viewRef;

        TextViewTarget(TextView textView) {
            viewRef = new WeakReference<>(textView);
        }

        TextView getTextView() {
            return viewRef.get();
        }

        /**
         * Nulls the reference, so getTextView must not be called afterwards; each callback calls
         * this once, after its last use of the view.
         */
        void clearTarget() {
            viewRef.clear();
            viewRef = null;
        }
    }

}
