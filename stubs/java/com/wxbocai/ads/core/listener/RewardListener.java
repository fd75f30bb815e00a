/* Stand-in for the rewarded-video listener of com.wxbocai.ads (see com.wxbocai.ads.core.helper.AdHelperReward). */
package com.wxbocai.ads.core.listener;

public interface RewardListener extends BaseListener {
    default void onAdLoaded(String providerType) {
    }

    default void onAdVideoCached(String providerType) {
    }

    default void onAdShow(String providerType) {
    }

    default void onAdExpose(String providerType) {
    }

    default void onAdClicked(String providerType) {
    }

    default void onAdVideoComplete(String providerType) {
    }

    default void onAdRewardVerify(String providerType) {
    }

    default void onAdClose(String providerType) {
    }
}
