/*
 * Measures and empties the app's internal and external cache directories. Both operations walk the
 * directory trees recursively, through sizeOf and deleteChildren. getCacheSize turns the byte
 * total into a short string with formatSize.
 */
package com.rensatro.tklive.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部与外部缓存目录）的大小统计与清除，耗时操作，需在子线程调用
 */
public final class CacheManager {
    private CacheManager() {
    }

    /**
     * 缓存总大小，如 "0K"、"356.2K"、"1.2M"
     */
    @NonNull
    public static String getCacheSize(@NonNull Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * 清除缓存目录中的所有文件（保留目录本身）
     */
    public static void clear(@NonNull Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // A null or missing directory, such as an absent external cache, counts as 0 bytes. A
        // directory whose listing comes back null also adds 0.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        if (dir == null) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children are removed first because File.delete fails on a non-empty directory. A
            // failed delete is not reported.
            if (child.isDirectory()) deleteChildren(child);
            child.delete();
        }
    }

    private static String formatSize(long bytes) {
        // Worked examples: 500 bytes is 0.49K and shows "0K"; 1536 bytes shows "1.5K"; 2,621,440
        // bytes is 2560K and shows "2.5M". Locale.US keeps the decimal separator a dot.
        double kb = bytes / 1024.0;
        if (kb < 1) return "0K";
        if (kb < 1024) return String.format(Locale.US, "%.1fK", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.1fM", mb);
        return String.format(Locale.US, "%.1fG", mb / 1024);
    }
}
