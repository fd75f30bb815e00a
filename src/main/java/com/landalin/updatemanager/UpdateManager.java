/*
 * Asks a caller-supplied loader for version data and, when there is a new version, shows a dialog
 * with the change log. The dialog is built in code, downloads the APK with progress, checks its
 * MD5 and hands the file to the system installer. show and check both go through load, whose
 * callback stores the result in the static hasUpdate flag. It then either opens the dialog or, for
 * check only, tells the NoUpdateListener. The dialog and the download subscription are instance
 * state tied together: any dismissal disposes the download. A forced update hides the later
 * button, blocks the back key and keeps the dialog open after install starts.
 */
package com.landalin.updatemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileUtils;
import com.landalin.updatemanager.model.UpdateInfo;
import com.landalin.xlib.download.DownloadInfo;
import com.landalin.xlib.download.Downloader;

import java.io.File;
import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 应用更新：由调用方提供版本信息（setCallback），有新版本时弹出更新对话框显示更新日志，
 * 下载安装包（校验 MD5）后调起系统安装；强制更新时对话框不能关闭
 */
public class UpdateManager {

    /**
     * 加载版本信息，完成后调用 callback.onVersionLoaded
     */
    public interface VersionLoader {
        void load(@NonNull UpdateCallback callback);
    }

    /**
     * 检查后没有新版本
     */
    public interface NoUpdateListener {
        void onNoUpdate(@NonNull UpdateInfo info);
    }

    /**
     * Static, so it holds the last result received by any instance; volatile so a write from one
     * thread is seen by readers on another.
     */
    private static volatile boolean hasUpdate;

    private final Context context;
    private final VersionLoader loader;
    private final NoUpdateListener noUpdateListener;
    /**
     * Drawable resource shown above the title; 0 means no image.
     */
    private final int topImage;
    /**
     * Fills the update button and tints the progress bar.
     */
    private final int themeColor;
    /**
     * Kept so a later check can see that a dialog is already showing.
     */
    private Dialog dialog;
    /**
     * Active download subscription; the click handler checks it to ignore repeated taps, and the
     * dismiss listener disposes it.
     */
    private Disposable download;

    private UpdateManager(Builder builder) {
        context = builder.context;
        loader = builder.loader;
        noUpdateListener = builder.noUpdateListener;
        topImage = builder.topImage;
        themeColor = builder.themeColor;
    }

    /**
     * 最近一次检查是否发现了新版本
     */
    public static boolean hasUpdate() {
        return hasUpdate;
    }

    /**
     * 自动检查：有新版本时弹出更新对话框
     */
    public void show() {
        load(false);
    }

    /**
     * 手动检查：有新版本时弹出更新对话框，否则通知 NoUpdateListener
     */
    public void check() {
        load(true);
    }

    /**
     * notifyNoUpdate separates a manual check from an automatic one: both open the dialog on a new
     * version, but only a manual check tells the NoUpdateListener when there is none. Without a
     * loader nothing happens and hasUpdate keeps its old value.
     */
    private void load(final boolean notifyNoUpdate) {
        if (loader == null) return;
        loader.load(info -> {
            hasUpdate = info.hasNewVersion();
            if (hasUpdate) {
                showDialog(info);
            } else if (notifyNoUpdate && noUpdateListener != null) {
                noUpdateListener.onNoUpdate(info);
            }
        });
    }

    /**
     * Converts dp to pixels and truncates the fraction; at density 2.625, dp(20) is 52.5 and
     * becomes 52.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounded rectangle used as the background of both the dialog card and the update button.
     */
    private GradientDrawable roundRect(@ColorInt int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    private void showDialog(final UpdateInfo info) {
        // A finishing Activity cannot host a new dialog window, so the result is dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        // Keeps repeated checks from stacking a second dialog on top of a visible one.
        if (dialog != null && dialog.isShowing()) return;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundRect(Color.WHITE, 12));
        // Clips the top image to the card's rounded corners.
        root.setClipToOutline(true);

        if (topImage != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(topImage);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(16), dp(20), dp(16));
        root.addView(body);

        TextView title = new TextView(context);
        // Without a version string the title has no "v" suffix.
        title.setText(TextUtils.isEmpty(info.getVersion()) ? "发现新版本" : "发现新版本 v" + info.getVersion());
        title.setTextSize(18);
        title.setTextColor(0xFF333333);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        body.addView(title);

        ScrollView logScroll = new ScrollView(context);
        TextView log = new TextView(context);
        log.setText(info.getLog());
        log.setTextSize(14);
        log.setTextColor(0xFF666666);
        log.setLineSpacing(dp(4), 1);
        logScroll.addView(log);
        // The log scrolls inside a fixed 160 dp height, so a long change log does not push the
        // buttons down.
        LinearLayout.LayoutParams logParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160));
        logParams.topMargin = dp(10);
        body.addView(logScroll, logParams);

        // Hidden until a download starts; progress is a percentage, hence max 100.
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(themeColor));
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6));
        progressParams.topMargin = dp(12);
        body.addView(progressBar, progressParams);

        final TextView updateButton = new TextView(context);
        updateButton.setText("立即更新");
        updateButton.setTextSize(16);
        updateButton.setTextColor(Color.WHITE);
        updateButton.setGravity(Gravity.CENTER);
        updateButton.setBackground(roundRect(themeColor, 20));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40));
        buttonParams.topMargin = dp(16);
        body.addView(updateButton, buttonParams);

        TextView laterButton = new TextView(context);
        laterButton.setText("以后再说");
        laterButton.setTextSize(14);
        laterButton.setTextColor(0xFF999999);
        laterButton.setGravity(Gravity.CENTER);
        // For a forced update this removes one of the two ways out of the dialog; setCancelable
        // below removes the other.
        laterButton.setVisibility(info.isMust() ? View.GONE : View.VISIBLE);
        body.addView(laterButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The card is 290 dp wide and as tall as its content.
        dialog.setContentView(root, new ViewGroup.LayoutParams(dp(290), ViewGroup.LayoutParams.WRAP_CONTENT));
        // The back key closes only a non-forced update; touching outside never closes the dialog.
        dialog.setCancelable(!info.isMust());
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent window background lets only the rounded card show.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every dismissal, including the one after install, disposes a running download, so a
        // download lasts only as long as the dialog.
        dialog.setOnDismissListener(d -> {
            if (download != null) download.dispose();
            download = null;
        });

        laterButton.setOnClickListener(v -> dialog.dismiss());
        updateButton.setOnClickListener(v -> {
            // Taps are ignored while a download is running. After an error or completion the
            // RxJava subscription reports disposed, so the next tap starts over; after completion
            // that finds the verified file and installs again.
            if (download != null && !download.isDisposed()) return;
            startDownload(info, updateButton, progressBar);
        });
        dialog.show();
    }

    /**
     * Installs a verified APK left from an earlier run if there is one. Otherwise it downloads
     * into the cache, showing progress on the bar and the button text, verifies the file and
     * installs it.
     */
    private void startDownload(final UpdateInfo info, final TextView button, final ProgressBar progressBar) {
        String url = info.getApkUrl();
        // An empty URL only shows a toast; the dialog stays open.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        // getExternalCacheDir can return null when shared storage is unavailable, so the internal
        // cache is the fallback.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File dir = new File(root, "update");
        // Version 2.1.0 gives update_2.1.0.apk; without a version the name is update_new.apk.
        final String name = "update_" + (TextUtils.isEmpty(info.getVersion()) ? "new" : info.getVersion()) + ".apk";
        File apk = new File(dir, name);
        // 已下载过且校验通过，直接安装
        if (apk.exists() && md5Matches(apk, info)) {
            install(apk, info);
            return;
        }

        // Reset before showing, so a retry does not start from the last failed percentage.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        button.setText("正在下载 0%");
        // Downloading and MD5 hashing run on the io scheduler. The progress, error and completion
        // handlers run on the main thread, where the views can be changed.
        download = Downloader.builder()
                .setUrl(url)
                .setDestination(dir.getPath(), name)
                .toObservable()
                .map(downloadInfo -> {
                    // Only the finished item is hashed. A mismatching file is deleted so the next
                    // attempt does not reuse it, and the thrown IOException ends the stream in the
                    // error handler.
                    if (downloadInfo.isDone() && !md5Matches(new File(downloadInfo.getPath()), info)) {
                        new File(downloadInfo.getPath()).delete();
                        throw new IOException("安装包校验失败");
                    }
                    return downloadInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DownloadInfo downloadInfo) -> {
                    long total = downloadInfo.getTotalSize();
                    // Percentage of bytes received: 5242880 of 20971520 gives 25. A zero or
                    // unknown total shows 0.
                    int percent = total > 0 ? (int) (downloadInfo.getCurrentSize() * 100 / total) : 0;
                    progressBar.setProgress(percent);
                    button.setText("正在下载 " + percent + "%");
                }, error -> {
                    progressBar.setVisibility(View.GONE);
                    button.setText("重新下载");
                    // Only the checksum failure raised in map, an IOException whose message
                    // contains 校验, is shown as it is; any other error gets the generic retry text.
                    String message = error instanceof IOException && error.getMessage() != null
                            && error.getMessage().contains("校验") ? error.getMessage() : "下载失败，请重试";
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }, () -> {
                    // 最后一项已在 map 中校验通过（进度项是同一个对象，会提前读到 done）
                    button.setText("立即安装");
                    install(apk, info);
                });
    }

    /** 没有提供 MD5 时不校验 */
    private static boolean md5Matches(File file, UpdateInfo info) {
        // An empty expected MD5 accepts any file, including an old file found on disk. Otherwise
        // the expected value is compared with the file's digest string ignoring case, so upper-
        // and lower-case hex both match.
        String md5 = info.getApkMD5();
        return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(FileUtils.getFileMD5ToString(file));
    }

    /**
     * 调起系统安装，Android 7.0 起通过 FileProvider（authority 为 包名 + ".file.provider"）提供文件
     */
    private void install(File apk, UpdateInfo info) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK because the context need not be an Activity; the read grant lets the installer
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installer is found the dialog stays open, so the user can tap again.
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
            return;
        }
        // 强制更新时保留对话框，用户取消安装后可再次安装
        if (!info.isMust() && dialog != null) dialog.dismiss();
    }

    /**
     * Collects options for one UpdateManager; only the context is required.
     */
    public static class Builder {
        private final Context context;
        private VersionLoader loader;
        private NoUpdateListener noUpdateListener;
        private int topImage;
        /**
         * Theme colour used when setTopImage is not called.
         */
        private int themeColor = 0xFFFC2824;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * 版本信息的来源（一般为请求服务器的版本检查接口）
         */
        public Builder setCallback(@NonNull VersionLoader loader) {
            // Without a loader, show and check do nothing.
            this.loader = loader;
            return this;
        }

        /**
         * 对话框顶部的图片和主题色（按钮、进度条）
         */
        public Builder setTopImage(@DrawableRes int imageRes, @ColorInt int themeColor) {
            this.topImage = imageRes;
            this.themeColor = themeColor;
            return this;
        }

        public Builder setNoUpdateListener(@Nullable NoUpdateListener listener) {
            this.noUpdateListener = listener;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
