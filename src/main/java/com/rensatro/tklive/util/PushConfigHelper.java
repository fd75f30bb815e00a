/*
 * Fills a TXLivePushConfig and hands it to a TXLivePusher, and shows a settings dialog for
 * permanently denied permissions. applyPushConfig sets the pause image, echo cancellation, GOP,
 * frame rate, orientation and the saved definition, then applies everything with one setConfig;
 * the other apply methods each change one part of an existing config and push it at once.
 * Orientation follows LiveSession.isLandscape, and the definition follows the "live_definition"
 * preference read through PrefsHelper.
 */
package com.rensatro.tklive.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;

import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.dialog.MessageDialog;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.AppContext;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

public class PushConfigHelper {

    /**
     * 按资源自身的密度解码图片
     * */
    public static Bitmap decodeDensityBitmap(Resources resources, int drawableId) {
        // openRawResource fills typedValue with the density of the folder the drawable came from;
        // using it as inTargetDensity makes target equal source density, so decodeResource does
        // not scale the image.
        TypedValue typedValue = new TypedValue();
        resources.openRawResource(drawableId,typedValue);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = typedValue.density;
        return BitmapFactory.decodeResource(resources,drawableId,options);
    }

    /**
     * 初始化推流配置
     * */
    public static void applyPushConfig(TXLivePushConfig mTXPushConfig, TXLivePusher mTXLivePusher) {
        mTXPushConfig.setPauseImg(decodeDensityBitmap(AppContext.getContext().getResources(), R.drawable.pause_publish));
        mTXPushConfig.setPauseImg(60,10);
        mTXPushConfig.setPauseFlag(3);
        mTXPushConfig.enableAEC(true); // 回声消除
        mTXPushConfig.setVideoEncodeGop(2);
        mTXPushConfig.setVideoFPS(15);
        if (LiveSession.isLandscape) {
            mTXPushConfig.setHomeOrientation(TXLiveConstants.VIDEO_ANGLE_HOME_RIGHT);
        } else {
            mTXPushConfig.setHomeOrientation(TXLiveConstants.VIDEO_ANGLE_HOME_DOWN);
        }

        // first=true stops applyDefinitionConfig from calling setConfig, because the setConfig
        // below applies every setting at once.
        PushConfigHelper.applyDefinitionConfig(mTXPushConfig, mTXLivePusher, true);
        mTXLivePusher.setConfig(mTXPushConfig);
    }

    public static void applyBitrateByResolution(TXLivePushConfig mPushConfig, TXLivePusher mTXLivePusher, boolean is_hd) {
        // If either argument is null nothing changes. Bitrate bounds pair with the resolution:
        // is_hd gives 300–600, otherwise 360x640 with 400–700.
        if (mTXLivePusher == null || mPushConfig==null) return;

        mPushConfig.setAutoAdjustBitrate(true);

        if (is_hd) {
            mPushConfig.setVideoResolution(18);
            mPushConfig.setMaxVideoBitrate(600);
            mPushConfig.setMinVideoBitrate(300);
        } else {
            mPushConfig.setVideoResolution(TXLiveConstants.VIDEO_RESOLUTION_TYPE_360_640);
            mPushConfig.setMaxVideoBitrate(700);
            mPushConfig.setMinVideoBitrate(400);
        }
        mTXLivePusher.setConfig(mPushConfig);
    }

    // 按保存的清晰度设置分辨率和码率，first 为 true 时不立即生效
    public static void applyDefinitionConfig(TXLivePushConfig mPushConfig, TXLivePusher mTXLivePusher, boolean first) {
        // 0 selects 720x1280 at 600–1500, and 1, the default when unset, 540x960 at 600–890; any
        // other stored value leaves resolution and bitrate as they were.
        int l_definition = PrefsHelper.getPref("live_definition", 1);  // 1: 标清，默认
        if (l_definition == 0) {
            // 高清
            mPushConfig.setVideoResolution(TXLiveConstants.VIDEO_RESOLUTION_TYPE_720_1280);
            mPushConfig.setAutoAdjustBitrate(true);
            mPushConfig.setMaxVideoBitrate(1500);
            mPushConfig.setMinVideoBitrate(600);
        } else if (l_definition == 1) {
            // 标清
            mPushConfig.setVideoResolution(TXLiveConstants.VIDEO_RESOLUTION_TYPE_540_960);
            mPushConfig.setAutoAdjustBitrate(true);
            mPushConfig.setMaxVideoBitrate(890);
            mPushConfig.setMinVideoBitrate(600);
        }

        // When first is false, mTXLivePusher must not be null.
        if (!first)
            mTXLivePusher.setConfig(mPushConfig);
    }

    // 低码率
    public static void applyLowBitrate(TXLivePushConfig mPushConfig, TXLivePusher mTXLivePusher) {
        // Same values as the non-HD branch of applyBitrateByResolution but without its null
        // checks, so both arguments must be non-null.
        mPushConfig.setVideoResolution(TXLiveConstants.VIDEO_RESOLUTION_TYPE_360_640);
        mPushConfig.setAutoAdjustBitrate(true);
        mPushConfig.setMaxVideoBitrate(700);
        mPushConfig.setMinVideoBitrate(400);
        mTXLivePusher.setConfig(mPushConfig);
    }

    // 按横竖屏设置推流方向
    public static void applyHomeOrientation(TXLivePushConfig mPushConfig, TXLivePusher mTXLivePusher) {
        if (mPushConfig == null || mTXLivePusher == null) return;

        // Same orientation choice as applyPushConfig, but applied immediately.
        if (LiveSession.isLandscape) {
            mPushConfig.setHomeOrientation(TXLiveConstants.VIDEO_ANGLE_HOME_RIGHT);
            mTXLivePusher.setConfig(mPushConfig);
        } else {
            mPushConfig.setHomeOrientation(TXLiveConstants.VIDEO_ANGLE_HOME_DOWN);
            mTXLivePusher.setConfig(mPushConfig);
        }
    }

    /**
     * 显示设置对话框
     * */
    public static void showPermissionDeniedDialog(Activity activity) {
        MessageDialog tipsDialog = new MessageDialog(activity).setTitleText("\u6388\u6743\u8bf7\u6c42");
        tipsDialog.setMessage("\u60a8\u5df2\u6c38\u4e45\u62d2\u7edd\u6743\u9650\uff0c\u5e94\u7528\u4e0d\u80fd\u6b63\u5e38\u5de5\u4f5c\n\u8bf7\u524d\u5f80\u8bbe\u7f6e\u4e3a\u5e94\u7528\u6388\u4e88\u6743\u9650");
        // Confirm dismisses the dialog and opens this app's details page in system settings
        // through a package: URI; the cancel button has no listener.
        tipsDialog.setConfirmButton("\u786e\u5b9a", (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }).setCancelButton("\u53d6\u6d88", null).show();

    }
}
