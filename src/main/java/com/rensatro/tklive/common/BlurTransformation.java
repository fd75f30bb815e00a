/*
 * Glide bitmap transformation that shrinks the image by an integer factor and then blurs the small
 * copy in place. transform scales through a Canvas and hands the result to blur. blur runs a
 * horizontal then a vertical boxBlur twice, passing pixels back and forth between two int arrays.
 * equals, hashCode and the disk cache key all derive from radius and sampling, so Glide caches
 * results per setting.
 */
package com.rensatro.tklive.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 模糊变换：先按 sampling 缩小图片，再做模糊（纯 Java 实现，不依赖 RenderScript）
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.rensatro.tklive.common.BlurTransformation";

    private final int radius;
    private final int sampling;

    /**
     * @param radius   模糊半径（缩小后的像素）
     * @param sampling 缩小倍数
     */
    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        // Kept at 1 or more so the divisions in transform never divide by zero; 0 or a negative
        // value means no shrinking.
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A 1080x720 source with sampling 4 becomes 270x180. outWidth and outHeight do not affect
        // the size.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling draws the whole source into the smaller bitmap, with
        // filtering to avoid jagged edges.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        blur(bitmap, radius);
        return bitmap;
    }

    /**
     * 每个方向做两次盒式模糊，叠加后为三角形核，与 stack blur 的效果相近
     */
    static void blur(Bitmap bitmap, int radius) {
        // Two box passes of width 2r+1 reach 2r pixels on each side, so halving keeps the reach
        // near radius: radius 25 gives r 12 and a reach of 24. A radius below 2 returns without
        // blurring.
        int r = radius / 2;
        if (r < 1) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            // Each horizontal pass writes temp and each vertical pass writes back to pixels, so
            // pixels holds the result after the loop.
            boxBlur(pixels, temp, w, h, r, 1, w);   // 水平
            boxBlur(temp, pixels, h, w, r, w, 1);   // 垂直
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * 一维滑动窗口盒式模糊：共 lines 行，每行 length 个像素，step 为行内相邻像素的间隔，lineStep 为行间隔
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Indices past either end are clamped, which repeats the edge pixels: with r 2, the
            // first window reads positions 0, 0, 0, 1 and 2.
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, last) * step];
                // Alpha uses an unsigned shift so an opaque pixel's top byte does not turn
                // negative.
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // After writing position i the window slides by one, gaining i+r+1 and dropping
                // i-r, both clamped, so each step costs the same whatever r is.
                int add = in[base + clamp(i + r + 1, last) * step];
                int remove = in[base + clamp(i - r, last) * step];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                sg += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                sb += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
