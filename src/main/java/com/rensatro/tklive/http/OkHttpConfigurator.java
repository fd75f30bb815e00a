/*
 * Supplies the Retrofit and OkHttp settings through the ClientConfig hooks: the converter and
 * call-adapter chain, timeouts, a disk cache and two interceptors.
 */
package com.rensatro.tklive.http;

import com.rensatro.tklive.TKApplication;
import com.blankj.utilcode.util.GsonUtils;
import com.landalin.xlib.http.ClientConfig;
import com.landalin.xlib.http.ParamInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * OkHttp配置类
 */
public final class OkHttpConfigurator implements ClientConfig {
    @Override
    public void configureRetrofit(Retrofit.Builder builder) {
        // This factory must stay ahead of the Gson factory. Retrofit asks converter factories in
        // the order they were added, and Gson would accept uploadFile's File body, so the
        // multipart converter would never be reached.
        builder.addConverterFactory(MultipartConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()));
        // This adapter is what lets Api methods return Observable instead of Call.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    @Override
    public void configureOkHttp(OkHttpClient.Builder builder) {
        // The cache holds 1024 * 1024 * 10 = 10,485,760 bytes in httpCache under the app cache
        // directory. Interceptors run in the order they are added, so ErrorResponseInterceptor
        // wraps ParamInterceptor and inspects the response that comes back through it.
        builder.connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(new Cache(new File(TKApplication.Companion.getAppContext().getCacheDir(), "httpCache"),
                        1024 * 1024 * 10))
                .addInterceptor(new ErrorResponseInterceptor())
                .addInterceptor(new ParamInterceptor(new ApiRequestSigner()));
    }
}
