package com.landalin.xlib.http;

import androidx.annotation.NonNull;

import k.u;

import okhttp3.OkHttpClient;

/**
 * HTTP客户端配置，在创建OkHttpClient和Retrofit时使用
 */
public interface ClientConfig {
    void configureRetrofit(@NonNull u.b retrofitBuilder);
    void configureOkHttp(@NonNull OkHttpClient.Builder okHttpBuilder);
}
