/*
 * Stand-in for the rewarded-video helper of com.wxbocai.ads (see BaseHelper): load() reports
 * onAdStartRequest, onAdLoaded, onAdVideoCached; show() then plays the whole video at once and reports
 * onAdShow, onAdExpose, onAdVideoComplete, onAdRewardVerify, onAdClose.
 */
package com.wxbocai.ads.core.helper;

import android.app.Activity;

import com.wxbocai.ads.core.listener.RewardListener;

import java.util.LinkedHashMap;

public final class AdHelperReward extends BaseHelper {
    private final String alias;
    private final LinkedHashMap<String, Integer> ratioMap;
    private final RewardListener listener;
    private String loaded;

    public AdHelperReward(Activity activity, String alias, RewardListener listener) {
        this(activity, alias, null, listener);
    }

    public AdHelperReward(Activity activity, String alias, LinkedHashMap<String, Integer> ratioMap,
                          RewardListener listener) {
        this.alias = alias;
        this.ratioMap = ratioMap;
        this.listener = listener;
    }

    public void load() {
        MAIN.post(() -> {
            String provider = dispatch(alias, ratioMap, listener);
            if (provider == null) return;
            loaded = provider;
            if (listener != null) {
                listener.onAdLoaded(provider);
                listener.onAdVideoCached(provider);
            }
        });
    }

    /** Shows the loaded ad; does nothing when none is loaded (each load serves one show). */
    public void show() {
        String provider = loaded;
        loaded = null;
        if (provider == null || listener == null) return;
        post(() -> listener.onAdShow(provider),
                () -> listener.onAdExpose(provider),
                () -> listener.onAdVideoComplete(provider),
                () -> listener.onAdRewardVerify(provider),
                () -> listener.onAdClose(provider));
    }
}
