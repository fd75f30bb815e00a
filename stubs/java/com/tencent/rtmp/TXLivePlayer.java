/*
 * Stand-in for the live/VOD player of the Tencent LiteAV SDK's legacy API
 * (com.tencent.liteav:LiteAVSDK_Professional:9.1.10566; native decoders and network code built for ARM
 * devices only, so it cannot run on the JVM). This one is a pretend player: it checks the URL against the
 * play type as the real one does (0 on success, -1 empty URL, -2 URL not fit for the type, -3 bad type),
 * shows what it plays (or has paused) on its view, and reports PLAY_EVT_CONNECT_SUCC and PLAY_EVT_PLAY_BEGIN on the main
 * thread. stopPlay() stops it and drops events not yet delivered.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object playToken = new Object();
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private String url;
    private boolean paused;
    private boolean mute;
    private boolean hardwareDecode;
    private int renderMode;
    private int seekSeconds;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        if (this.view != null && this.view != view) this.view.setDashBoardStatusInfo(null);
        this.view = view;
        updateView();
    }

    public int startPlay(String url, int playType) {
        if (url == null || url.isEmpty()) return -1;
        if (playType < PLAY_TYPE_LIVE_RTMP || playType > PLAY_TYPE_LOCAL_VIDEO) return -3;
        boolean rtmp = url.startsWith("rtmp://");
        boolean http = url.startsWith("http://") || url.startsWith("https://");
        boolean fits = playType == PLAY_TYPE_LIVE_RTMP || playType == PLAY_TYPE_LIVE_RTMP_ACC ? rtmp
                : playType == PLAY_TYPE_LOCAL_VIDEO ? !rtmp && !http : http;
        if (!fits) return -2;
        stopPlay(false);
        this.url = url;
        paused = false;
        seekSeconds = 0;
        updateView();
        post(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, "connected to " + url);
        post(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, "play begins");
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(playToken);
        url = null;
        if (clearLastFrame && view != null) view.setDashBoardStatusInfo(null);
        return 0;
    }

    public boolean isPlaying() {
        return url != null;
    }

    public void pause() {
        paused = true;
        updateView();
    }

    public void resume() {
        paused = false;
        updateView();
    }

    public void seek(int seconds) {
        seekSeconds = seconds;
        updateView();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        updateView();
    }

    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    private void post(int event, String message) {
        handler.postAtTime(() -> {
            if (listener == null) return;
            Bundle bundle = new Bundle();
            bundle.putString(TXLiveConstants.EVT_DESCRIPTION, message);
            bundle.putLong(TXLiveConstants.EVT_TIME, System.currentTimeMillis());
            listener.onPlayEvent(event, bundle);
        }, playToken, SystemClock.uptimeMillis());
    }

    private void updateView() {
        if (view == null || url == null) return;
        view.setDashBoardStatusInfo((paused ? "paused " : "playing ") + url + (seekSeconds > 0 ? "\nat " + seekSeconds + " s" : "")
                + (mute ? "\nmuted" : ""));
    }
}
