/*
 * Extends ResponseObserver so that subscribing shows a ProgressManager prompt with loadingMessage
 * and finishing dismisses it; subclasses still supply onSuccess and onFailure.
 */
package com.landalin.xlib.http;

import com.landalin.xlib.progress.ProgressManager;

/**
 * Observer
 * 对后台进行请求后，对于请求的返回状态的回调。
 * 显示网络请求进度，发生异常，网络请求结束等等。
 */
public abstract class ApiObserver<T> extends ResponseObserver<T> {

    private String loadingMessage;

    @Override
    protected void onFinish() {
        ProgressManager.getInstance().dismiss();
    }

    @Override
    protected void onStart() {
        ProgressManager.getInstance().showMessage(loadingMessage);
    }

}
