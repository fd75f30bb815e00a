/* Stand-in for the LiteAV SDK's player listener (see com.tencent.rtmp.TXLivePlayer). */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
