/*
 * Opens a fullscreen dialog that shows the given URIs in an ImageWatcher, loaded through
 * GlideImageWatcherLoader, starting at the page matching the clicked view. The enabled flag starts
 * false, so show does nothing until setEnabled(true) is called.
 */
package com.rensatro.tklive.imagewatcher;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.ImageView;

import com.rensatro.tklive.common.GlideImageWatcherLoader;

import java.util.List;

/**
 * 点击列表中的图片后，在全屏对话框中用 ImageWatcher 查看这组图片（点击关闭）
 */
public class ImageWatcher2 {
    private final Context context;
    private boolean enabled;

    public ImageWatcher2(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void show(ImageView clicked, SparseArray<ImageView> imageViews, List<Uri> uris) {
        if (!enabled || uris.isEmpty()) return;
        // SparseArray.indexOfValue compares by identity, and the key at the found index becomes
        // the start page. With {0: a, 2: b} and b clicked, the index is 1 and the key is 2. A view
        // not in the array starts at page 0.
        int index = imageViews.indexOfValue(clicked);
        int position = index < 0 ? 0 : imageViews.keyAt(index);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageWatcher watcher = new ImageWatcher(context);
        watcher.setLoader(new GlideImageWatcherLoader());
        // Tapping the watcher closes the dialog. A new dialog and watcher are created on every
        // call.
        watcher.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(watcher);
        watcher.show(uris, position);
        dialog.show();
    }
}
