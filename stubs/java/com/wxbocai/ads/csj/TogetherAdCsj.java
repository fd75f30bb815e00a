/*
 * Stand-in for the Pangle (CSJ) provider registry of com.wxbocai.ads, a private fork of TogetherAd
 * (ifmvo/TogetherAd) wrapping the vendor ad SDKs; neither is obtainable, and the SDKs need a device and
 * network. Its id map (ad slot alias -> code id) decides which aliases the stand-in helpers can serve.
 * It holds the code ids the app's AdManager hard-codes for this provider (rewarded videos 947416434 and
 * 947416439, draw feed 947416447) and the placeholder HomeActivity reads the interstitial's cap under
 * (YOUR_AD_CODE_ID). The app has no id for its splash slot; "stub-csj-ad_splash" stands for it, as the
 * app's AdManager needs an id for each ad it reports.
 */
package com.wxbocai.ads.csj;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TogetherAdCsj {
    public static final TogetherAdCsj INSTANCE = new TogetherAdCsj();

    private final Map<String, String> idMapCsj = new LinkedHashMap<>(Map.of(
            "ad_reward", "947416434",
            "ad_reward2", "947416439",
            "ad_draw", "947416447",
            "ad_splash", "stub-csj-ad_splash",
            "ad_inter", "YOUR_AD_CODE_ID"));

    private TogetherAdCsj() {
    }

    public Map<String, String> getIdMapCsj() {
        return idMapCsj;
    }
}
