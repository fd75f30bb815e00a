/*
 * Base RxJava Observer that turns stream events into four callbacks. onStart runs on subscription;
 * for each item, onFinish is followed by onSuccess or onFailure; on error, a logged onFailure is
 * followed by onFinish. Items implementing BaseResponse are split by isSuccess, and failures are
 * wrapped in a ServerException built from the response code and message.
 */
package com.landalin.xlib.http;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 统一处理网络请求的返回结果与异常
 */
public abstract class ResponseObserver<T> implements Observer<T> {
    @Override
    public void onComplete() {

    }

    /**
     * onFinish runs before the result is dispatched, so a loading prompt closes first; items that
     * do not implement BaseResponse reach neither onSuccess nor onFailure.
     */
    @Override
    public void onNext(final T o) {
        onFinish();
        if(o instanceof BaseResponse) {
            BaseResponse response = (BaseResponse)o;
            if(response.isSuccess()) {
                onSuccess(o);
            }else {
                onFailure(new ServerException(response.getCode(), response.getMessage()));
            }
        }
    }

    @Override
    public void onSubscribe(final Disposable d) {
        onStart();
    }

    @Override
    public void onError(Throwable e) {
        // The category only picks the log tag; every error, whether network, parse or other, ends
        // in the same onFailure then onFinish sequence.
        if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof HttpException
                || e instanceof InterruptedIOException
                || e instanceof TimeoutException
                || e instanceof NetworkErrorException) {
            LogUtils.e("网络错误", e);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            LogUtils.e("解析出错", e);
        } else {
            LogUtils.e("其他错误", e);
        }
        onFailure((Exception) e);
        onFinish();
    }

    /**
     * 请求成功
     * @param t 返回数据
     */
    protected abstract void onSuccess(@NonNull T t);

    /**
     * 请求发生异常
     * @param e 异常
     */
    protected abstract void onFailure(@NonNull Exception e);

    /**
     * 请求开始，一般用于显示网络请求提示
     */
    protected void onStart() {}

    /**
     * 请求结束
     */
    protected void onFinish() {}

}
