/*
 * OkHttp interceptor that forwards each request unchanged and returns the chain's response, adding
 * nothing.
 */
package com.landalin.xlib.http;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 库的默认拦截器：请求原样发出
 */
public class DefaultInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
