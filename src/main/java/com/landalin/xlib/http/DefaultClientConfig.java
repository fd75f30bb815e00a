/*
 * Fallback configuration that ApiClient uses when no ClientConfig is set. Retrofit gets Gson
 * conversion and RxJava 2 call adapters, so service methods can return Observable. OkHttp gets
 * timeouts, retry on connection failure, a disk cache and two interceptors.
 */
package com.landalin.xlib.http;

import androidx.annotation.NonNull;

import com.landalin.xlib.AppContext;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit和OkHttp的默认配置
 */
public class DefaultClientConfig implements ClientConfig {

    @Override
    public void configureRetrofit(@NonNull Retrofit.Builder retrofitBuilder) {
        retrofitBuilder
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    /**
     * The cache lives in httpCache under the app cache directory, limited to 1024 * 1024 * 10 =
     * 10,485,760 bytes. DefaultInterceptor runs before ParamInterceptor, since application
     * interceptors run in the order added, and EmptyCommonParams supplies no common parameters.
     */
    @Override
    public void configureOkHttp(@NonNull OkHttpClient.Builder okHttpBuilder) {
        // 配置 OKHttpClient
        okHttpBuilder.connectTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(new Cache(new File(AppContext.getContext().getCacheDir(), "httpCache"),
                        1024 * 1024 * 10)) // 设置缓存目录
                .addInterceptor(new DefaultInterceptor())
                .addInterceptor(new ParamInterceptor(new EmptyCommonParams()));
    }
}
