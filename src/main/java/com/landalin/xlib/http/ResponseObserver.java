package com.landalin.xlib.http;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.p;
import com.google.gson.JsonParseException;

import e.a.n;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * 统一处理网络请求的返回结果与异常
 */
public abstract class ResponseObserver<T> implements n<T> {
    @Override
    public void a() {

    }

    @Override
    public void b(final T o) {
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
    public void e(final e.a.r.b d) {
        onStart();
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof k.j_2
                || e instanceof InterruptedIOException
                || e instanceof TimeoutException
                || e instanceof NetworkErrorException) {
            p.k("网络错误", e);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            p.k("解析出错", e);
        } else {
            p.k("其他错误", e);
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
