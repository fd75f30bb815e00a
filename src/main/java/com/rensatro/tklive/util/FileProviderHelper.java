package com.rensatro.tklive.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * FileProvider 的文件路径与 content:// Uri 的互相转换
 */
public final class FileProviderHelper {
    private FileProviderHelper() {
    }

    /**
     * 文件路径转为可分享给其他应用的 content:// Uri
     */
    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull String path, @NonNull String authority) {
        return FileProvider.getUriForFile(context, authority, new File(path));
    }

    /**
     * getUriForFile 生成的 Uri（或 file:// Uri）转回文件路径，无法转换时返回 ""
     */
    @NonNull
    public static String getPath(@NonNull Context context, @Nullable Uri uri, @NonNull String authority) {
        if (uri == null) return "";
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (!authority.equals(uri.getAuthority()) || uri.getPathSegments().isEmpty()) return "";
        // Uri 的第一段是 FileProvider 配置中根目录的名称：逐个试探可能的根目录，找到名称相同的那个
        String rootName = uri.getPathSegments().get(0);
        // rest keeps its leading slash, e.g. "/cache/a/b.jpg" with root "cache" gives "/a/b.jpg".
        String rest = uri.getPath().substring(rootName.length() + 1);
        // 配置的根目录若包含下列目录之一，就能由它推算出来
        File[] roots = {context.getExternalCacheDir(), context.getCacheDir(),
                context.getExternalFilesDir(null), context.getFilesDir()};
        for (File root : roots) {
            if (root == null) continue;
            try {
                // 用根目录下的一个文件试探，得到 /name/root 相对配置根目录的路径/probe
                Uri probe = FileProvider.getUriForFile(context, authority, new File(root, "probe"));
                String probePath = probe.getPath();
                if (probePath == null || !rootName.equals(probe.getPathSegments().get(0))) continue;
                // Strips "/name" and "/probe", leaving the root-relative path of this directory;
                // e.g. probe "/app/cache/probe" with root "app" gives "/cache".
                String relative = probePath.substring(rootName.length() + 1, probePath.length() - "/probe".length());
                String base = root.getAbsolutePath();
                // Removing that relative tail from the directory's absolute path yields the
                // configured root itself, which rest is then appended to.
                base = base.substring(0, base.length() - relative.length());
                return new File(base, rest).getAbsolutePath();
            } catch (IllegalArgumentException e) {
                // 该目录不在 FileProvider 的配置中
            }
        }
        return "";
    }
}
