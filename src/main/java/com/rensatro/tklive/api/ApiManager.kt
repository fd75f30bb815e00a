/*
 * Builds one Retrofit instance whose OkHttp client signs every form-encoded request before it is
 * sent. For each request, commonParams builds a fresh map of device, screen, version, time and
 * login fields, and SignInterceptor lays the request's own form fields over that map. The
 * interceptor then hashes the sorted pairs together with a fixed "key" entry and replaces the body
 * with the merged fields plus "sign". The base URL and the device and screen values are read once,
 * when the object is first used, while the token can change later through setToken or a fresh read
 * from preferences.
 */
package com.rensatro.tklive.api;

import android.os.Build;
import android.text.TextUtils;

import com.rensatro.tklive.TKApplication;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.PrefsHelper;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

object ApiManager {

    private const val API_VERSION = "1.2"
    /**
     * These values are read once, when the object initializes, so every request in the process
     * sends the same width, height and dpi.
     */
    private val deviceUuid = DeviceUtils.getUniqueDeviceId()
    private val appVersion = AppUtils.getAppVersionName()
    private val screenWidth = ScreenUtils.getScreenWidth()
    private val screenHeight = ScreenUtils.getScreenHeight()
    private val screenDpi = ScreenUtils.getScreenDensityDpi()
    /**
     * An empty or null token makes commonParams read preferences again on its next access.
     */
    private var token: String? = null
    private val httpClient: OkHttpClient
    private val retrofit: Retrofit

    init {
        token = PrefsHelper.getPref("token", "")
        httpClient = OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(SignInterceptor())
            .build()
        // Scalars is registered before Gson, so String and primitive return types are taken from
        // the raw body and only other types go through Gson with the lenient adapter factory.
        retrofit = Retrofit.Builder()
            .baseUrl(PrefsHelper.getPref("central_api", "https://api.example/platform/api/"))
            .client(httpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder()
                .registerTypeAdapterFactory(SafeTypeAdapterFactory())
                .create()))
            .build()
    }

    /**
     * A new map is built on each access, so keys the interceptor adds for one request never carry
     * into the next.
     */
    val commonParams: MutableMap<String, String>
        get() {
            val commonMap = HashMap<String, String>()
            commonMap["device"] = "android"
            commonMap["device_version"] = Build.VERSION.RELEASE
            commonMap["ver"] = appVersion
            commonMap["deviceuuid"] = deviceUuid
            // Integer division turns milliseconds into whole seconds, e.g. 1700000000123 becomes
            // "1700000000".
            commonMap["timesign"] = "${CommonUtils.getServerTime() / 1000}"
            commonMap["width"] = "$screenWidth"
            commonMap["height"] = "$screenHeight"
            commonMap["dpi"] = "$screenDpi"
            commonMap["api_version"] = API_VERSION
            commonMap["package"] = TKApplication.appContext.packageName
            if (TextUtils.isEmpty(token)) {
                token = PrefsHelper.getPref("token", "")
            }
            // access_token is sent only when a non-empty token exists, in memory or in
            // preferences.
            if (token != "") {
                commonMap["access_token"] = token!!
            }
            if (!commonMap.containsKey("wid")) {
                // This can be an empty string; empty values are left out of the signature but
                // still sent in the body.
                commonMap["wid"] = PrefsHelper.getPref("merchant_id", "")
            }
            return commonMap
        }

    class SignInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request: Request = chain.request()
            val oldBody: RequestBody? = request.body()
            // Form fields overwrite common parameters that have the same name, so a caller can
            // replace, for example, "ver" for one request.
            val params: MutableMap<String, String> = commonParams
            // Only FormBody requests are signed and rebuilt; GET requests and other body types
            // pass through unchanged.
            if (oldBody is FormBody) {
                for (index in 0 until oldBody.size()) {
                    val key = oldBody.name(index)
                    val value = oldBody.value(index)
                    params[key] = value
                }

                // 重新计算sign
                val paramList = ArrayList(params.entries)
                // Put all API param and value into list
                paramList.add(AbstractMap.SimpleEntry("key", "YOUR_SIGN_KEY"))
                // Sort all API param by param name
                paramList.sortWith { p1, p2 ->
                    p1.key.compareTo(p2.key)
                }
                // paramList holds the merged params plus the "key" entry, sorted by case-sensitive
                // String.compareTo, so "Z" comes before "a". The key entry is hashed but never
                // sent, because it is not in params.
                val query = StringBuilder()
                for (param in paramList) {
                    if (!TextUtils.isEmpty(param.value)) {
                        // URLEncoder uses form encoding, so "x y" becomes "x+y" in the signed
                        // string but stays raw in the body.
                        val encodeValue = URLEncoder.encode(param.value, "UTF-8")
                        query.append(param.key).append("=").append(encodeValue).append("&")
                    }
                }
                // This drops the trailing "&", e.g. "a=1&b=2&" becomes "a=1&b=2".
                val signSource = query.substring(0, query.length - 1)
                val sign = EncryptUtils.encryptMD5ToString(signSource).lowercase(Locale.getDefault())
                // A form field already named "sign" is hashed like any other field and then
                // overwritten here.
                params["sign"] = sign

                //重新构造请求
                val newBody: FormBody.Builder = FormBody.Builder()
                for (param in params.entries) {
                    newBody.add(param.key, param.value)
                }
                // Headers and URL are kept; only the body is swapped for the merged fields plus
                // sign.
                request = request.newBuilder()
                    .post(newBody.build())
                    .build()
            }
            return chain.proceed(request)
        }

    }

    fun <T> createService(serviceClass: Class<T>): T = retrofit.create(serviceClass)

    /**
     * The new token is used from the next request on and is kept only in memory, not written to
     * preferences.
     */
    fun setToken(token: String) {
        this.token = token
    }

}
