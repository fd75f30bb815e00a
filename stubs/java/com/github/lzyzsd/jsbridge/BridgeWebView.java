/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge, jcenter only, not served here):
 * a WebView whose pages call named Java handlers and whose Java side calls named page handlers.
 * The page sees the same object as with the real library, window.WebViewJavascriptBridge with
 * registerHandler(name, function(data, responseCallback)) and callHandler(name, data, responseCallback),
 * and the "WebViewJavascriptBridgeReady" event; underneath, instead of the real one's URL-scheme
 * messages, a @JavascriptInterface ("JsBridgeNative") carries the calls. The bridge script is put into
 * each page when it finishes loading (by BridgeWebViewClient) and before each callHandler.
 * Handlers and callbacks run on the main thread.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='js_'+(++seq);callbacks[id]=cb;}"
            + "JsBridgeNative.send(n,d==null?null:String(d),id);},"
            + "_respond:function(id,d){var cb=callbacks[id];delete callbacks[id];if(cb)cb(d);},"
            + "_call:function(n,d,id){var h=handlers[n];if(!h)return;"
            + "h(d,function(r){if(id)JsBridgeNative.respond(id,r==null?null:String(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private int nextCallbackId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Native(), "JsBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "java_" + ++nextCallbackId;
            callbacks.put(id, callBack);
        }
        evaluateJavascript(BRIDGE_JS + "WebViewJavascriptBridge._call(" + JSONObject.quote(handlerName) + ","
                + (data == null ? "null" : JSONObject.quote(data)) + "," + JSONObject.quote(id) + ");", null);
    }

    /** What the page calls; runs on a WebView thread, so each call hops to the main thread. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private final class Native {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) return;
                handler.handler(data, response -> {
                    if (callbackId == null || callbackId.isEmpty()) return;
                    evaluateJavascript("WebViewJavascriptBridge._respond(" + JSONObject.quote(callbackId) + ","
                            + (response == null ? "null" : JSONObject.quote(response)) + ");", null);
                });
            });
        }

        @JavascriptInterface
        public void respond(String callbackId, String data) {
            post(() -> {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) callBack.onCallBack(data);
            });
        }
    }
}
