/* Stand-in for the video description of Tencent's superplayerkit (see SuperPlayerView). */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerModel {
    public String url;
}
