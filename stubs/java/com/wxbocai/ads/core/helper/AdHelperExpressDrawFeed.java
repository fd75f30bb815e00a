/*
 * Stand-in for the express draw-feed helper of com.wxbocai.ads (see BaseHelper): getExpressDrawFeeds()
 * reports onAdStartRequest, then onAdRenderSuccess once for each of the adCount ads, each an AdDrawFeed
 * whose view is a plain ad panel.
 */
package com.wxbocai.ads.core.helper;

import android.app.Activity;

import com.wxbocai.ads.core.entity.AdDrawFeed;
import com.wxbocai.ads.core.listener.NativeExpressListener;

public final class AdHelperExpressDrawFeed extends BaseHelper {
    private final String alias;
    private final int adCount;

    public AdHelperExpressDrawFeed(Activity activity, String alias, int adCount) {
        this.alias = alias;
        this.adCount = adCount;
    }

    public void getExpressDrawFeeds(NativeExpressListener listener) {
        MAIN.post(() -> {
            String provider = dispatch(alias, null, listener);
            if (provider == null || listener == null) return;
            for (int i = 0; i < adCount; i++) {
                listener.onAdRenderSuccess(provider, new AdDrawFeed(provider, alias, listener));
            }
        });
    }
}
