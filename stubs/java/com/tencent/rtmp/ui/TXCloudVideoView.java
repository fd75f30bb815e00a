/*
 * Stand-in for the video view of the Tencent LiteAV SDK (com.tencent.liteav:LiteAVSDK_Professional,
 * native camera, encoder and RTMP code that cannot run here): the container the pusher and the
 * players render into. The stand-in pusher and player have no frames to draw; they show what they
 * are doing as the dashboard status text over a dark background instead.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TXCloudVideoView extends FrameLayout {
    private TextView dashboard;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows {@code info} over the view, or clears it (and the dark background) when null. */
    public void setDashBoardStatusInfo(CharSequence info) {
        if (info == null) {
            if (dashboard != null) removeView(dashboard);
            dashboard = null;
            return;
        }
        if (dashboard == null) {
            dashboard = new TextView(getContext());
            dashboard.setGravity(Gravity.CENTER);
            dashboard.setTextColor(Color.LTGRAY);
            dashboard.setBackgroundColor(0xFF202020);
            addView(dashboard, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        dashboard.setText(info);
    }

    /**
     * Only removes the status text. The real view also releases what it renders with.
     */
    public void onDestroy() {
        setDashBoardStatusInfo(null);
    }
}
