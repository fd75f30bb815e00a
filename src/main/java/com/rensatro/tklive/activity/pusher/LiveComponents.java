/*
 * Defines one interface that gives callers the live push configuration, the pusher and its video
 * preview view.
 */
package com.rensatro.tklive.activity.pusher;

import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public interface LiveComponents {
    TXLivePushConfig getPushConfig();

    TXLivePusher getPusher();

    TXCloudVideoView getPreviewView();
}
