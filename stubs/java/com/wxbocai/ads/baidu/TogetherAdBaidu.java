/*
 * Stand-in for the Baidu provider registry of com.wxbocai.ads (see TogetherAdCsj): the id map holds the
 * code id the app's AdManager hard-codes for this provider (rewarded video 7637053).
 */
package com.wxbocai.ads.baidu;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TogetherAdBaidu {
    public static final TogetherAdBaidu INSTANCE = new TogetherAdBaidu();

    private final Map<String, String> idMapBaidu = new LinkedHashMap<>(Map.of("ad_reward2", "7637053"));

    private TogetherAdBaidu() {
    }

    public Map<String, String> getIdMapBaidu() {
        return idMapBaidu;
    }
}
