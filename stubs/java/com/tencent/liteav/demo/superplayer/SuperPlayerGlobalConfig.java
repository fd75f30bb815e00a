/*
 * Stand-in for the global settings of Tencent's superplayerkit (see SuperPlayerView). The stand-in player
 * uses renderMode and enableHWAcceleration; the other switches concern parts of the real kit's UI that
 * the stand-in does not have (float window, danmaku, snapshot and "more" panel buttons, cache).
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    public boolean enableFloatWindow = true;
    public int maxCacheItem = 5;
    public int renderMode = 1;
    public boolean enableHWAcceleration = true;
    public boolean isUseDanmu = true;
    public boolean isShowSnapshotButton = true;
    public boolean isShowMoreMirrorSwitch = true;
    public boolean isShowMoreHWASwitch = true;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }
}
