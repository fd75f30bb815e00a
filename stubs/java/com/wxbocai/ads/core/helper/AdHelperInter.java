/*
 * Stand-in for the interstitial-ad helper of com.wxbocai.ads (see BaseHelper): load() reports
 * onAdStartRequest, onAdLoaded; show() then reports onAdExpose, onAdClose.
 */
package com.wxbocai.ads.core.helper;

import android.app.Activity;

import com.wxbocai.ads.core.listener.InterListener;

public final class AdHelperInter extends BaseHelper {
    private final String alias;
    private final InterListener listener;
    private String loaded;

    public AdHelperInter(Activity activity, String alias, InterListener listener) {
        this.alias = alias;
        this.listener = listener;
    }

    public void load() {
        MAIN.post(() -> {
            String provider = dispatch(alias, null, listener);
            if (provider == null) return;
            loaded = provider;
            if (listener != null) listener.onAdLoaded(provider);
        });
    }

    /** Shows the loaded ad; does nothing when none is loaded (each load serves one show). */
    public void show() {
        String provider = loaded;
        loaded = null;
        if (provider == null || listener == null) return;
        post(() -> listener.onAdExpose(provider), () -> listener.onAdClose(provider));
    }
}
