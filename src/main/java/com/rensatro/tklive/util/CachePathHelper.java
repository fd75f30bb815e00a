/*
 * Resolves an images folder under the cache directory, creating it on demand, and builds the crop
 * output path inside that folder.
 */
package com.rensatro.tklive.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.landalin.xlib.AppContext;

import java.io.File;

/**
 * 临时图片（如裁剪结果）的存放位置：外部缓存目录下的 images，没有外部存储时用内部缓存目录
 */
public final class CachePathHelper {
    private CachePathHelper() {
    }

    /**
     * 临时图片目录（用完可整个删除）
     */
    @NonNull
    public static String getCachePath() {
        Context context = AppContext.getContext();
        File root = context.getExternalCacheDir();
        if (root == null) root = context.getCacheDir();
        File dir = new File(root, "images");
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 裁剪图片的输出文件
     */
    @NonNull
    public static String getCropImagePath() {
        // The file name is fixed, so each crop writes over the previous one at the same path.
        return getCachePath() + File.separator + "crop_image.jpg";
    }
}
