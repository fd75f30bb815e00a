/*
 * Turns an OkHttp response into a typed result: the constructor reads T from the subclass's
 * generic superclass, and onResponse buffers the body, parses it as UTF-8 JSON into that type and
 * hands it to onSuccess. Progress and failure hooks are empty by default, so subclasses override
 * only what they need.
 */
package com.landalin.xlib.download;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

public abstract class DownloadCallback<T> implements ProgressListener, Callback {
    protected Type responseType;

    public DownloadCallback() {
        // Needs a subclass that binds T: new DownloadCallback<FileInfo>() {} yields a
        // ParameterizedType whose first argument, FileInfo, becomes responseType, while a raw
        // subclass yields a plain Class and is rejected.
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            responseType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        }
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (!response.isSuccessful()) {
            int code = response.code();
            response.close();
            onFailure(call, new IOException("HTTP " + code));
            return;
        }
        BufferedSource source = response.body().source();
        // Pulls the whole body into the source's buffer; reading from a clone leaves that buffer
        // intact.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer().clone();
        String result = buffer.readString(StandardCharsets.UTF_8);
        T data = GsonUtils.fromJson(result, responseType);
        onSuccess(call, response, data);
    }

    @Override
    public void onProgress(long byteRead, long totalBytes, boolean done) {
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
    }

    /**
     * 请求成功
     *
     * @param call     请求
     * @param response 响应
     * @param tResult  请求结果
     */
    public abstract void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull T tResult);
}
