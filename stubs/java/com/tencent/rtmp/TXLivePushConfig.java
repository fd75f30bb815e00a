/*
 * Stand-in for the pusher configuration of the Tencent LiteAV SDK (native; see com.tencent.rtmp.TXLivePusher):
 * it keeps what the app sets. The fields are package-private, as in the real class, for the stand-in pusher.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    int mVideoResolution = TXLiveConstants.VIDEO_RESOLUTION_TYPE_540_960;
    int mVideoFPS = 20;
    int mVideoEncodeGop = 3;
    int mMaxVideoBitrate = 1200;
    int mMinVideoBitrate = 800;
    boolean mAutoAdjustBitrate;
    int mHomeOrientation = TXLiveConstants.VIDEO_ANGLE_HOME_DOWN;
    Bitmap mPauseImg;
    int mPauseTime = 300;
    int mPauseFps = 5;
    int mPauseFlag = 1;
    boolean mEnableAec;
    boolean mEnableAudioEarMonitoring;

    public void setVideoResolution(int resolution) {
        mVideoResolution = resolution;
    }

    public void setVideoFPS(int fps) {
        mVideoFPS = fps;
    }

    public void setVideoEncodeGop(int gop) {
        mVideoEncodeGop = gop;
    }

    public void setMaxVideoBitrate(int kbps) {
        mMaxVideoBitrate = kbps;
    }

    public void setMinVideoBitrate(int kbps) {
        mMinVideoBitrate = kbps;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        mAutoAdjustBitrate = enable;
    }

    public void setHomeOrientation(int orientation) {
        mHomeOrientation = orientation;
    }

    public void setPauseImg(Bitmap image) {
        mPauseImg = image;
    }

    public void setPauseImg(int seconds, int fps) {
        mPauseTime = seconds;
        mPauseFps = fps;
    }

    public void setPauseFlag(int flag) {
        mPauseFlag = flag;
    }

    public void enableAEC(boolean enable) {
        mEnableAec = enable;
    }

    public void enableAudioEarMonitoring(boolean enable) {
        mEnableAudioEarMonitoring = enable;
    }
}
