/*
 * Stand-in for SuperPlayerView of Tencent's superplayerkit (a source module of Tencent's player
 * demo, built on the LiteAV SDK's native player; not a Maven artifact): the playback screen's player.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SuperPlayerView extends FrameLayout {
    public SuperPlayerView(Context context) {
        super(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
