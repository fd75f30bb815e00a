/*
 * Stand-in for the splash-ad helper of com.wxbocai.ads (see BaseHelper): show() puts an ad panel (and the
 * custom skip view set on CsjProvider.Splash) into the container and reports onAdStartRequest, onAdLoaded,
 * onAdExposure; the ad is dismissed (onAdDismissed, panel removed) after SHOW_MS or when skip is tapped.
 * Tapping the panel reports onAdClicked.
 */
package com.wxbocai.ads.core.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wxbocai.ads.core.custom.splashSkip.SplashSkipViewSimple2;
import com.wxbocai.ads.core.listener.SplashListener;
import com.wxbocai.ads.csj.provider.CsjProvider;

import java.util.LinkedHashMap;

public final class AdHelperSplash extends BaseHelper {
    private static final long SHOW_MS = 1000;

    private AdHelperSplash() {
    }

    public static void show(Activity activity, String alias, LinkedHashMap<String, Integer> ratioMap,
                            ViewGroup container, SplashListener listener) {
        MAIN.post(() -> {
            String provider = dispatch(alias, ratioMap, listener);
            if (provider == null) return;
            if (listener != null) listener.onAdLoaded(provider);
            FrameLayout ad = new FrameLayout(activity);
            View panel = adView(activity, provider, alias);
            panel.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(provider);
            });
            ad.addView(panel, new FrameLayout.LayoutParams(-1, -1));
            Runnable dismiss = () -> {
                if (ad.getParent() == null) return;
                container.removeView(ad);
                if (listener != null) listener.onAdDismissed(provider);
            };
            SplashSkipViewSimple2 skip = CsjProvider.Splash.getCustomSkipView();
            if (skip != null) {
                View skipView = skip.onCreateSkipView(activity);
                skipView.setOnClickListener(v -> dismiss.run());
                ad.addView(skipView);
            }
            container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
            if (listener != null) listener.onAdExposure(provider);
            MAIN.postDelayed(dismiss, SHOW_MS);
        });
    }
}
