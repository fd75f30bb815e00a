/* Stand-in for the LiteAV SDK's pusher listener (see com.tencent.rtmp.TXLivePusher). */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
