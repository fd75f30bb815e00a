/* Stand-in for JsBridge's response callback (see com.github.lzyzsd.jsbridge.BridgeWebView). */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
