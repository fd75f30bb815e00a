/* Stand-in for the definitions of Tencent's superplayerkit (see SuperPlayerView). */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerDef {
    public enum PlayerMode {
        WINDOW, FULLSCREEN
    }
}
