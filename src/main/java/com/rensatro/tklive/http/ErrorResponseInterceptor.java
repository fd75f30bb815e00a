/*
 * Checks every successful JSON response for server error codes and opens an error page when one of
 * them appears. It peeks at the body through a cloned buffer and parses it into BaseResult with
 * Gson. Recognised codes go to launchExceptionPage, and the response itself is passed on
 * unchanged.
 */
package com.rensatro.tklive.http;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.rensatro.tklive.activity.RequestDataExceptionActivity;
import com.rensatro.tklive.model.BaseResult;
import com.google.gson.Gson;
import com.landalin.xlib.AppContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 错误拦截
 */
public class ErrorResponseInterceptor implements Interceptor {

    public static void launchExceptionPage(Context context, String message) {
        Intent intent = new Intent(context, RequestDataExceptionActivity.class);
        intent.putExtra("message", message);
        // NEW_TASK is required because the context passed in from intercept is the application
        // context, not an Activity. CLEAR_TOP removes any activities above an existing instance of
        // the error page instead of stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody responseBody = response.body();
        MediaType contentMediaType = responseBody.contentType();
        String contentType = contentMediaType == null ? "" : contentMediaType.toString();
        // Non-2xx responses and non-JSON bodies pass through without being parsed. A missing
        // content type is treated as an empty string, so it also skips the check.
        if (response.isSuccessful() && contentType.contains("json")) {
            BufferedSource source = responseBody.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            // Reading from a clone leaves the buffered bytes in place, so the converter downstream
            // still receives the whole body.
            String content = buffer.clone().readString(StandardCharsets.UTF_8);
            Gson gson = new Gson();
            BaseResult result = gson.fromJson(content, BaseResult.class);
            // Codes 11111 and 10002 show the server's own message. Code 50000012 shows a fixed
            // device-conflict notice. Any other code does nothing here.
            if (result.getCode() == 11111 || result.getCode() == 10002) {
                launchExceptionPage(AppContext.getContext(), result.getMessage());
            } else if (result.getCode() == 50000012) {//账号已经在别处登录
                launchExceptionPage(AppContext.getContext(), "您已经在其他设备登录");
            }
        }

        // The same response is returned in every case, so the caller still gets its normal result
        // even after the error page opens.
        return response;
    }
}
