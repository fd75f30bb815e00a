/*
 * Stand-in for the express (rendered) feed-ad listener of com.wxbocai.ads
 * (see com.wxbocai.ads.core.helper.AdHelperExpressDrawFeed); the ad object is an AdDrawFeed.
 */
package com.wxbocai.ads.core.listener;

public interface NativeExpressListener extends BaseListener {
    default void onAdRenderSuccess(String providerType, Object adObject) {
    }

    default void onAdClicked(String providerType, Object adObject) {
    }
}
