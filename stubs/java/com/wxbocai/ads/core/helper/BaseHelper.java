/*
 * Stand-in for the helper base of com.wxbocai.ads, a private fork of TogetherAd (ifmvo/TogetherAd) over the
 * Pangle (csj), GDT (gdt), Baidu (baidu) and Kuaishou (ks) SDKs. The fork is not obtainable and the vendor
 * SDKs are native, device- and network-bound. The stand-in helpers play an ad service that always has an ad:
 * no network, every report posted in order on the main thread. The provider is the heaviest one of the
 * ratio map (csj when there is none) that has a code id for the slot alias in its TogetherAdXxx id map;
 * each one tried without an id gets onAdStartRequest + onAdFailed, and onAdFailedAll ends it when none has.
 */
package com.wxbocai.ads.core.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.wxbocai.ads.baidu.TogetherAdBaidu;
import com.wxbocai.ads.core.listener.BaseListener;
import com.wxbocai.ads.csj.TogetherAdCsj;
import com.wxbocai.ads.gdt.TogetherAdGdt;
import com.wxbocai.ads.ks.TogetherAdKs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseHelper {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Posts each step in turn on the main thread. */
    static void post(Runnable... steps) {
        for (Runnable step : steps) MAIN.post(step);
    }

    /** The provider that serves {@code alias}, or null after reporting that none can. */
    static String dispatch(String alias, Map<String, Integer> ratioMap, BaseListener listener) {
        List<String> providers = new ArrayList<>();
        if (ratioMap == null) providers.add("csj");
        else ratioMap.forEach((provider, weight) -> {
            if (weight != null && weight > 0) providers.add(provider);
        });
        providers.sort((a, b) -> ratioMap == null ? 0 : ratioMap.get(b) - ratioMap.get(a));
        for (String provider : providers) {
            if (listener != null) listener.onAdStartRequest(provider);
            if (codeId(provider, alias) != null) return provider;
            if (listener != null) listener.onAdFailed(provider, "no " + provider + " code id for " + alias);
        }
        if (listener != null) listener.onAdFailedAll("no provider for " + alias);
        return null;
    }

    private static String codeId(String provider, String alias) {
        switch (provider) {
            case "csj": return TogetherAdCsj.INSTANCE.getIdMapCsj().get(alias);
            case "gdt": return TogetherAdGdt.INSTANCE.getIdMapGdt().get(alias);
            case "baidu": return TogetherAdBaidu.INSTANCE.getIdMapBaidu().get(alias);
            case "ks": return TogetherAdKs.INSTANCE.getIdMapKs().get(alias);
            default: return null;
        }
    }

    /** What an ad looks like here: a dark panel naming the provider and the slot. */
    public static TextView adView(Context context, String provider, String alias) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF303030);
        view.setText("AD\n" + provider + " · " + alias);
        return view;
    }
}
