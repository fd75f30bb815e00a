/*
 * Stand-in for the draw-feed ad of com.wxbocai.ads (see com.wxbocai.ads.core.helper.AdHelperExpressDrawFeed):
 * its express view is a plain ad panel; tapping it reports onAdClicked(provider, this).
 */
package com.wxbocai.ads.core.entity;

import android.content.Context;
import android.view.View;

import com.wxbocai.ads.core.helper.BaseHelper;
import com.wxbocai.ads.core.listener.NativeExpressListener;

public class AdDrawFeed {
    // transient: the app's Gson builds adapters for the models that hold an ad (ShortVideo.adv), and the
    // host JVM does not let it reflect into a View's fields (java.lang is closed to it)
    private final transient String prodType;
    private final transient String alias;
    private final transient NativeExpressListener listener;
    private transient View view;

    public AdDrawFeed(String prodType, String alias, NativeExpressListener listener) {
        this.prodType = prodType;
        this.alias = alias;
        this.listener = listener;
    }

    public String getProdType() {
        return prodType;
    }

    public View getExpressAdView(Context context) {
        if (view == null) {
            view = BaseHelper.adView(context, prodType, alias);
            view.setOnClickListener(v -> listener.onAdClicked(prodType, this));
        }
        return view;
    }
}
