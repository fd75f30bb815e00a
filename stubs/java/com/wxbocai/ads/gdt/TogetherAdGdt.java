/*
 * Stand-in for the GDT (Tencent ads) provider registry of com.wxbocai.ads (see TogetherAdCsj): the id map
 * holds the code id the app's AdManager hard-codes for this provider (rewarded video 9002211971960600).
 */
package com.wxbocai.ads.gdt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TogetherAdGdt {
    public static final TogetherAdGdt INSTANCE = new TogetherAdGdt();

    private final Map<String, String> idMapGdt = new LinkedHashMap<>(Map.of("ad_reward2", "9002211971960600"));

    private TogetherAdGdt() {
    }

    public Map<String, String> getIdMapGdt() {
        return idMapGdt;
    }
}
