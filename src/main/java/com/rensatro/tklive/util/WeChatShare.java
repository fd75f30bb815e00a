/*
 * Shares images and web pages to WeChat, through the Open SDK or, for several images at once,
 * through an explicit Intent to WeChat's image share screen. Each SDK path creates an API object,
 * returns false with a toast when WeChat is absent, builds a WXMediaMessage and sends a
 * SendMessageToWX.Req; the scene is the timeline only when that constant is passed, and a chat
 * session otherwise. shareWebPage runs in two passes: the first loads a thumbnail with Glide and
 * calls itself again once loading ends.
 */
package com.rensatro.tklive.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.rensatro.tklive.AppLogger;
import com.rensatro.tklive.model.ShareInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.landalin.xlib.progress.ProgressManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeChatShare {

    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 is ignored; compression happens before the
        // optional recycle, which would otherwise leave no pixels to encode.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out
            // above.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String makeTransactionId(String type) {
        // Example: type "img" with a clock of 1234 ms gives "img1234", and a null type gives only
        // the digits. Two calls in the same millisecond with the same type give the same id.
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    private static boolean isWeChatInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; it is
            // caught, packageInfo stays null and the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void shareImages(@NonNull Context context, @NonNull ArrayList<Uri> uris) {
        if (uris.isEmpty()) return;

        if (!isWeChatInstalled(context)) {
            Toast.makeText(context.getApplicationContext(), "\u60a8\u8fd8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        // Targets WeChat's image share activity directly, so no chooser appears; the list goes as
        // EXTRA_STREAM with ACTION_SEND_MULTIPLE.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // NEW_TASK is needed because the activity starts from the application context, not an
        // Activity; setFlags replaces any flags set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    public static boolean shareBitmap(@NonNull Context context, int scene,
                                                 @NonNull Bitmap bmp) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context.getApplicationContext(), "\u60a8\u8fd8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The image object is built from bmp before bmp is recycled below, so once WeChat is found
        // the caller must not use the bitmap again.
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // A failed checkArgs only shows a toast and a log line; the request is still sent.
        if (!imgObj.checkArgs()) {
            ToastUtils.showShort("WXImageObject CheckArg:  "+imgObj.checkArgs());
        }
        LogUtils.e("WXImageObject  checkArg:  "+imgObj.checkArgs());

        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("img");
        req.message = msg;
        // Any scene other than the timeline constant falls back to a chat session.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        // sendReq's result is only logged; the method returns false only when WeChat is missing.
        boolean sent = api.sendReq(req);
        AppLogger.log("\u53d1\u9001\u5206\u4eab\u6570\u636e\uff1a"+(sent ? "\u6210\u529f" : "\u5931\u8d25"));
        return true;
    }

    public static boolean shareImageFile(@NonNull Context context, int scene,
                                                    @NonNull String filePath) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context.getApplicationContext(), "\u60a8\u8fd8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
            return false;
        }

        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject imgObj = new WXImageObject();

        // 兼容高版本安卓（安卓11及以上）
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            String authority = "com.sdyjjj.yjys.file.provider";
            Uri uri = FileProvider.getUriForFile(context, authority, new File(filePath));
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String uriString = uri.toString();
            LogUtils.i("Android 11 Share Uri: "+uriString);
            imgObj.setImagePath(uriString);
        } else {
            imgObj.setImagePath(filePath);
        }

        msg.mediaObject = imgObj;

        LogUtils.e("WXImageObject  checkArg:  "+imgObj.checkArgs());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("img");
        req.message = msg;
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        boolean sent = api.sendReq(req);
        AppLogger.log("\u53d1\u9001\u5206\u4eab\u6570\u636e\uff1a"+(sent ? "\u6210\u529f" : "\u5931\u8d25"));
        return true;
    }

    public static boolean shareWebPage(Context context, int scene,
                                                   ShareInfo shareInfo) {
        if (shareInfo == null) return false;

        if (!shareInfo.isLoadedImg()) {  // 先加载缩略图，加载结束后再次进入分享
            // The callback holds the context only weakly. On either outcome it marks the image as
            // loaded and calls shareWebPage again, which then takes the sending path below; this
            // first pass returns false.
            WeakReference<Context> contextRef = new WeakReference<>(context);
            // Reset so the guard in onLoadFailed only blocks repeated failures within this load.
            shareInfo.setLoadedImgFailed(false);
            ProgressManager.getInstance().show();
            // Loads the thumbnail as a 200x200 center-cropped bitmap while the progress indicator
            // is shown.
            Glide
                    .with(contextRef.get()).asBitmap()
                    .load(shareInfo.getImgUrl())
                    .centerCrop().into(new CustomTarget<Bitmap>(200, 200) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Returns if this load's failure was already handled; otherwise the
                            // share goes on with whatever imgBitmap already holds as its
                            // thumbnail.
                            if (shareInfo.isLoadedImgFailed()) return;
                            ProgressManager.getInstance().dismiss();
                            shareInfo.setLoadedImg(true);
                            shareInfo.setLoadedImgFailed(true);
                            shareWebPage(contextRef.get(), scene, shareInfo);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ProgressManager.getInstance().dismiss();
                            shareInfo.setLoadedImg(true);
                            shareInfo.setImgBitmap(resource);
                            shareWebPage(contextRef.get(), scene, shareInfo);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
            return false;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        if (!api.isWXAppInstalled()) {
            Toast.makeText(context.getApplicationContext(), "\u60a8\u8fd8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
            return false;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getLink();  // 链接
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.getTitle();  // 标题
        msg.description = shareInfo.getDesc();  // 描述
        msg.setThumbImage(shareInfo.getImgBitmap());

        // Resetting the flag and the bitmap makes the next share of this ShareInfo load the
        // thumbnail again.
        shareInfo.setLoadedImg(false);
        shareInfo.setImgBitmap(null);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = msg;

        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        // The send result is ignored; true means a request was handed to the SDK.
        api.sendReq(req);

        return true;
    }

}
