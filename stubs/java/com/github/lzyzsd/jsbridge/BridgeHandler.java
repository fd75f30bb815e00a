/* Stand-in for JsBridge's handler of calls from the page (see com.github.lzyzsd.jsbridge.BridgeWebView). */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
