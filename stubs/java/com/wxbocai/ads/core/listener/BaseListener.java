/*
 * Stand-in for the listener base of com.wxbocai.ads, a private fork of TogetherAd (see
 * com.wxbocai.ads.core.helper.BaseHelper): what every ad reports about choosing a provider.
 */
package com.wxbocai.ads.core.listener;

public interface BaseListener {
    default void onAdStartRequest(String providerType) {
    }

    default void onAdFailed(String providerType, String failedMsg) {
    }

    default void onAdFailedAll(String failedMsg) {
    }
}
