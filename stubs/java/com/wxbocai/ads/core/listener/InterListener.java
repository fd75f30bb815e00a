/* Stand-in for the interstitial-ad listener of com.wxbocai.ads (see com.wxbocai.ads.core.helper.AdHelperInter). */
package com.wxbocai.ads.core.listener;

public interface InterListener extends BaseListener {
    default void onAdLoaded(String providerType) {
    }

    default void onAdExpose(String providerType) {
    }

    default void onAdClicked(String providerType) {
    }

    default void onAdClose(String providerType) {
    }
}
