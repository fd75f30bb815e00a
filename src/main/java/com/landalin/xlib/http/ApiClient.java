/*
 * Builds and hands out Retrofit service instances from one process-wide ApiClient, and offers two
 * RxJava transformers for loading prompts and threading. createService checks a cache keyed by the
 * interface's canonical name. On a miss it calls createRetrofit, which lazily builds the shared
 * OkHttpClient, resolves the base URL through getBaseUrl, and lets the ClientConfig (or a
 * DefaultClientConfig when none is set) finish both builders. The default URL and config are plain
 * mutable fields, so they must be set before a service or client is created for that creation to
 * see them.
 */
package com.landalin.xlib.http;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.landalin.xlib.progress.ProgressManager;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * HTTP客户端
 * 自动管理service和baseUrl，baseUrl先从映射表获取，再从service的BaseUrl注解获取，
 * 都没有提供baseUrl则从defaultBaseUrl中获取
 */
public class ApiClient {

    /**
     * 静态类单例式
     */
    private static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, that is on the first getInstance call; JVM
         * class initialization makes this happen once even across threads.
         */
        private static final ApiClient instance = new ApiClient();
    }

    // 默认的HTTP服务器地址
    private String defaultBaseUrl;

    // OKHttp客户端
    private OkHttpClient okHttpClient;

    // 网络请求API服务缓存
    private Map<String, Object> serviceCache = new ArrayMap<>();

    // 网络请求接口与BaseUrl的映射
    private Map<String, String> urlMap = new ArrayMap<>();

    /**
     * Read only when the OkHttpClient and each Retrofit are built; a null value falls back to a
     * new DefaultClientConfig each time.
     */
    private ClientConfig config;

    private ApiClient() {

    }

    private void initOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        ClientConfig config = this.config;
        if(config == null) {
            config = new DefaultClientConfig();
        }
        config.configureOkHttp(builder);
        okHttpClient = builder.build();
    }

    private Retrofit createRetrofit(Class<?> serviceClazz) {
        if(okHttpClient == null) {
            initOkHttpClient();
        }
        String baseUrl = getBaseUrl(serviceClazz);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(okHttpClient);

        ClientConfig config = this.config;
        if(config == null) {
            config = new DefaultClientConfig();
        }
        config.configureRetrofit(retrofitBuilder);
        return retrofitBuilder.build();
    }

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    public static <T> ObservableTransformer<T, T> applyLoading() {
        return applyLoading(null);
    }

    /**
     * 请求开始时显示加载提示，结束时关闭
     * @return T
     */
    public static <T> ObservableTransformer<T, T> applyLoading(final CharSequence message) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The prompt opens when a subscriber subscribes and closes once the stream
                // completes, errors or is disposed, because doFinally covers all three ends.
                return upstream.doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ProgressManager.getInstance().showMessage(message);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ProgressManager.getInstance().dismiss();
                    }
                });
            }
        };
    }

    /**
     * 线程转换
     * @return T
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Work and disposal run on the IO scheduler, while items, errors and completion
                // are delivered on the Android main thread.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private String getAnnotationUrl(Class<?> clazz) {
        BaseUrl baseUrl = clazz.getAnnotation(BaseUrl.class);
        if(baseUrl != null) {
            return baseUrl.value();
        }
        return null;
    }

    public OkHttpClient getOkHttpClient() {
        if(okHttpClient == null) {
            initOkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * 创建接口服务实例，每个API服务只会创建一次，再次创建会取出之前创建的实例
     * @param clazz 提供网络服务的类，用于定位服务URL
     * @return T
     */
    @SuppressWarnings("unchecked")
    public <T> T createService(final Class<T> clazz) {
        // A second call for the same interface returns the first instance, even if the base URL or
        // config changed in between.
        Object serviceInstance = serviceCache.get(clazz.getCanonicalName());
        if(serviceInstance == null) {
            serviceInstance = createRetrofit(clazz).create(clazz);
            serviceCache.put(clazz.getCanonicalName(), serviceInstance);
        }
        return (T)serviceInstance;
    }

    public String getDefaultBaseUrl() {
        return getBaseUrl(null);
    }

    public String getBaseUrl(Class<?> clazz) {
        if(clazz == null) {
            return this.defaultBaseUrl;
        }
        // Lookup order is explicit mapping by canonical name, then the @BaseUrl annotation, then
        // the default; an interface with neither mapping nor annotation gets defaultBaseUrl, which
        // may itself be null.
        String baseUrl = urlMap.get(clazz.getCanonicalName());
        if(baseUrl == null) {
            baseUrl = getAnnotationUrl(clazz);
        }
        if(baseUrl == null) {
            baseUrl = this.defaultBaseUrl;
        }
        return baseUrl;
    }

    /**
     * Only the fallback URL changes; services already cached keep the URL they were built with.
     */
    public void setBaseUrl(final String defaultBaseUrl) {
        this.defaultBaseUrl = defaultBaseUrl;
    }

    public void setConfig(@NonNull ClientConfig config) {
        this.config = config;
    }
}
