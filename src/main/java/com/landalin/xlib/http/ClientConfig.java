/*
 * Hooks ApiClient calls on fresh builders: configureOkHttp when the shared client is built,
 * configureRetrofit once for each created service.
 */
package com.landalin.xlib.http;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * HTTP客户端配置，在创建OkHttpClient和Retrofit时使用
 */
public interface ClientConfig {
    void configureRetrofit(@NonNull Retrofit.Builder retrofitBuilder);
    void configureOkHttp(@NonNull OkHttpClient.Builder okHttpBuilder);
}
