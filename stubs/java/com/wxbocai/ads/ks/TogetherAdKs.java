/*
 * Stand-in for the Kuaishou provider registry of com.wxbocai.ads (see TogetherAdCsj): the id map holds the
 * code id the app's AdManager hard-codes for this provider (draw feed 6569000001).
 */
package com.wxbocai.ads.ks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TogetherAdKs {
    public static final TogetherAdKs INSTANCE = new TogetherAdKs();

    private final Map<String, String> idMapKs = new LinkedHashMap<>(Map.of("ad_draw", "6569000001"));

    private TogetherAdKs() {
    }

    public Map<String, String> getIdMapKs() {
        return idMapKs;
    }
}
