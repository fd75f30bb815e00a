/*
 * Stand-in for a splash skip button of com.wxbocai.ads (see com.wxbocai.ads.core.helper.AdHelperSplash):
 * a "跳过" (skip) label in the top-right corner of the splash ad.
 */
package com.wxbocai.ads.core.custom.splashSkip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashSkipViewSimple2 {
    public View onCreateSkipView(Context context) {
        TextView view = new TextView(context);
        view.setText("跳过");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x80000000);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * pad, pad, 2 * pad, pad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(pad, 4 * pad, 2 * pad, pad);
        view.setLayoutParams(lp);
        return view;
    }
}
