/*
 * Stand-in for the video view of the Tencent LiteAV SDK (com.tencent.liteav:LiteAVSDK_Professional,
 * native camera, encoder and RTMP code that cannot run here): the container the pusher and the
 * players render into.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
