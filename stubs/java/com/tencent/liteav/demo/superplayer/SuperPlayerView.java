/*
 * Stand-in for SuperPlayerView of Tencent's superplayerkit (a source module of Tencent's player
 * demo, built on the LiteAV SDK's native player; not a Maven artifact): the playback screen's player.
 * It plays through the stand-in TXLivePlayer into a TXCloudVideoView filling it, picking the VOD play
 * type from the URL. A tap on it stands for the real control bar's full-screen button: it switches
 * between WINDOW and FULLSCREEN, telling the callback, as switchPlayMode() does.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class SuperPlayerView extends FrameLayout {
    private final TXCloudVideoView videoView;
    private final TXLivePlayer player;
    private SuperPlayerDef.PlayerMode mode = SuperPlayerDef.PlayerMode.WINDOW;
    private OnSuperPlayerViewCallback callback;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new TXCloudVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = new TXLivePlayer(context);
        player.setPlayerView(videoView);
        setOnClickListener(v -> switchPlayMode(mode == SuperPlayerDef.PlayerMode.WINDOW
                ? SuperPlayerDef.PlayerMode.FULLSCREEN : SuperPlayerDef.PlayerMode.WINDOW));
    }

    public void playWithModel(SuperPlayerModel model) {
        SuperPlayerGlobalConfig config = SuperPlayerGlobalConfig.getInstance();
        player.setRenderMode(config.renderMode);
        player.enableHardwareDecode(config.enableHWAcceleration);
        String path = model.url == null ? "" : model.url.split("\\?")[0];
        int type = path.endsWith(".m3u8") ? TXLivePlayer.PLAY_TYPE_VOD_HLS
                : path.endsWith(".flv") ? TXLivePlayer.PLAY_TYPE_VOD_FLV : TXLivePlayer.PLAY_TYPE_VOD_MP4;
        player.startPlay(model.url, type);
    }

    /** Seeks to {@code position} seconds. */
    public void seekTo(int position) {
        player.seek(position);
    }

    public SuperPlayerDef.PlayerMode getPlayerMode() {
        return mode;
    }

    public void switchPlayMode(SuperPlayerDef.PlayerMode playerMode) {
        // Here only the mode changes and the callback is told; the real view also switches its own
        // controls and layout.
        if (playerMode == mode) return;
        mode = playerMode;
        if (callback == null) return;
        if (playerMode == SuperPlayerDef.PlayerMode.FULLSCREEN) callback.onStartFullScreenPlay();
        else callback.onStopFullScreenPlay();
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void resetPlayer() {
        player.stopPlay(true);
    }

    public void release() {
        player.stopPlay(true);
        player.setPlayListener(null);
        videoView.onDestroy();
    }

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();
    }
}
