/* Stand-in for the splash-ad listener of com.wxbocai.ads (see com.wxbocai.ads.core.helper.AdHelperSplash). */
package com.wxbocai.ads.core.listener;

public interface SplashListener extends BaseListener {
    default void onAdLoaded(String providerType) {
    }

    default void onAdClicked(String providerType) {
    }

    default void onAdExposure(String providerType) {
    }

    default void onAdDismissed(String providerType) {
    }
}
