/* Stand-in for the screen helper of com.wxbocai.ads (see com.wxbocai.ads.core.helper.BaseHelper). */
package com.wxbocai.ads.core.utils;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getDisplayMetricsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayMetricsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
