/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge, jcenter only, not served here):
 * a WebView whose pages call named Java handlers.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {
    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
