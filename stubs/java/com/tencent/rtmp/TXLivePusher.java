/*
 * Stand-in for the RTMP pusher of the Tencent LiteAV SDK's legacy live API
 * (com.tencent.liteav:LiteAVSDK_Professional:9.1.10566). The real one is native code (camera, encoders,
 * RTMP) built for ARM devices only, so it cannot run on the JVM. This one is a pretend device: it keeps
 * what it is asked (config, camera, mirror, beauty, URL, pause) and shows it on the preview view, and it
 * reports on the main thread the events the app waits for, with the real codes:
 * camera preview -> OPEN_CAMERA_SUCC, FIRST_FRAME_AVAILABLE; startPusher(rtmp URL) -> CONNECT_SUCC,
 * PUSH_BEGIN, then a net status every 2 s while pushing; startScreenCapture -> SCREEN_CAPTURE_SUCC.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.audio.TXAudioEffectManagerImpl;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.LinkedHashMap;
import java.util.Map;

public class TXLivePusher {
    private static final long NET_STATUS_INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Token of everything posted for the current push session, removed by stopPusher(). */
    private final Object pushToken = new Object();
    private final Beauty beauty = new Beauty();
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private boolean cameraOn;
    private boolean frontCamera = true;
    private boolean mirror;
    private boolean screenCapture;
    private String url;
    private boolean paused;
    private int[] beautyFilter = {0, 0, 0, 0};

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
        updateView();
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        cameraOn = true;
        updateView();
        post(null, 0, TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC, "camera opened");
        post(null, 0, TXLiveConstants.PUSH_EVT_FIRST_FRAME_AVAILABLE, "first frame captured");
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        cameraOn = false;
        if (clearLastFrame && previewView != null) previewView.setDashBoardStatusInfo(null);
        else updateView();
    }

    /** Returns 0 and starts "pushing" for an rtmp:// URL, -1 (with no event) for anything else. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) return -1;
        stopPusher();
        this.url = url;
        updateView();
        post(pushToken, 0, TXLiveConstants.PUSH_EVT_CONNECT_SUCC, "connected to " + url);
        post(pushToken, 0, TXLiveConstants.PUSH_EVT_PUSH_BEGIN, "push begins");
        handler.postAtTime(this::reportNetStatus, pushToken, SystemClock.uptimeMillis() + NET_STATUS_INTERVAL_MS);
        return 0;
    }

    public void stopPusher() {
        handler.removeCallbacksAndMessages(pushToken);
        url = null;
        paused = false;
        updateView();
    }

    public boolean isPushing() {
        return url != null;
    }

    public void pausePusher() {
        paused = true;
        updateView();
    }

    public void resumePusher() {
        paused = false;
        updateView();
    }

    public void startScreenCapture() {
        screenCapture = true;
        updateView();
        post(null, 0, TXLiveConstants.PUSH_EVT_SCREEN_CAPTURE_SUCC, "screen capture started");
    }

    public void stopScreenCapture() {
        screenCapture = false;
        updateView();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        updateView();
    }

    public boolean setMirror(boolean enable) {
        mirror = enable;
        updateView();
        return true;
    }

    public boolean setBeautyFilter(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel) {
        beautyFilter = new int[]{style, beautyLevel, whitenessLevel, ruddinessLevel};
        updateView();
        return true;
    }

    public TXBeautyManager getBeautyManager() {
        return beauty;
    }

    /** The one audio-effect manager of the stand-in SDK (the real pusher also hands out a shared one). */
    public TXAudioEffectManager getAudioEffectManager() {
        return TXAudioEffectManagerImpl.getAutoCacheHolder();
    }

    private void post(Object token, long delayMs, int event, String message) {
        handler.postAtTime(() -> {
            if (listener == null) return;
            Bundle bundle = new Bundle();
            bundle.putString(TXLiveConstants.EVT_DESCRIPTION, message);
            bundle.putLong(TXLiveConstants.EVT_TIME, System.currentTimeMillis());
            listener.onPushEvent(event, bundle);
        }, token, SystemClock.uptimeMillis() + delayMs);
    }

    private void reportNetStatus() {
        if (listener != null) {
            // The rates reported here are fixed: video is the configured maximum bitrate and audio
            // is 48, or both are 0 while paused, whereas the real pusher reports rates it
            // measures.
            int video = paused ? 0 : config.mMaxVideoBitrate;
            int audio = paused ? 0 : 48;
            Bundle status = new Bundle();
            status.putInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE, video);
            status.putInt(TXLiveConstants.NET_STATUS_AUDIO_BITRATE, audio);
            status.putInt(TXLiveConstants.NET_STATUS_NET_SPEED, video + audio);
            listener.onNetStatus(status);
        }
        handler.postAtTime(this::reportNetStatus, pushToken, SystemClock.uptimeMillis() + NET_STATUS_INTERVAL_MS);
    }

    private void updateView() {
        if (previewView == null) return;
        StringBuilder s = new StringBuilder();
        if (screenCapture) s.append("screen capture");
        else if (cameraOn) s.append(frontCamera ? "front" : "back").append(" camera").append(mirror ? ", mirrored" : "");
        else if (url == null) {
            previewView.setDashBoardStatusInfo(null);
            return;
        }
        s.append("\nbeauty ").append(beautyFilter[1]).append('/').append(beautyFilter[2]).append('/').append(beautyFilter[3]);
        if (beauty.motion != null) s.append(", motion ").append(beauty.motion);
        if (url != null) s.append(paused ? "\npaused " : "\npushing ").append(url);
        previewView.setDashBoardStatusInfo(s);
    }

    /** Records the levels; they have no image to change. */
    private final class Beauty implements TXBeautyManager {
        final Map<String, Float> levels = new LinkedHashMap<>();
        String motion;

        private int set(String name, float level) {
            levels.put(name, level);
            return 0;
        }

        @Override public int setEyeScaleLevel(float level) { return set("eyeScale", level); }
        @Override public int setFaceSlimLevel(float level) { return set("faceSlim", level); }
        @Override public int setFaceVLevel(float level) { return set("faceV", level); }
        @Override public int setChinLevel(float level) { return set("chin", level); }
        @Override public int setFaceShortLevel(float level) { return set("faceShort", level); }
        @Override public int setNoseSlimLevel(float level) { return set("noseSlim", level); }
        @Override public int setEyeLightenLevel(float level) { return set("eyeLighten", level); }
        @Override public int setToothWhitenLevel(float level) { return set("toothWhiten", level); }
        @Override public int setWrinkleRemoveLevel(float level) { return set("wrinkleRemove", level); }
        @Override public int setPounchRemoveLevel(float level) { return set("pounchRemove", level); }
        @Override public int setSmileLinesRemoveLevel(float level) { return set("smileLinesRemove", level); }
        @Override public int setForeheadLevel(float level) { return set("forehead", level); }
        @Override public int setEyeDistanceLevel(float level) { return set("eyeDistance", level); }
        @Override public int setMouthShapeLevel(float level) { return set("mouthShape", level); }
        @Override public int setNoseWingLevel(float level) { return set("noseWing", level); }
        @Override public int setNosePositionLevel(float level) { return set("nosePosition", level); }
        @Override public int setLipsThicknessLevel(float level) { return set("lipsThickness", level); }
        @Override public int setFaceBeautyLevel(float level) { return set("faceBeauty", level); }

        @Override
        public void setMotionTmpl(String path) {
            motion = path;
            updateView();
        }
    }
}
