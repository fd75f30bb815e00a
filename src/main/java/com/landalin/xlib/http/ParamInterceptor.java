/*
 * Merges shared common parameters into outgoing OkHttp requests before they are sent: GET requests
 * get them as URL query parameters, and POST bodies are rebuilt as form, multipart or JSON bodies
 * that include them. Each merge method reads the map from commonParams, overlays the request's own
 * values so they win on key clashes, hands the merged map back through saveParams, and then builds
 * the new URL or body from it. Methods other than GET and POST pass through unchanged.
 */
package com.landalin.xlib.http;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.landalin.xlib.download.ProgressRequestBody;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * 全局参数添加拦截器
 * 把公共参数合并到GET请求的URL参数和POST请求的请求体中
 */
public class ParamInterceptor implements Interceptor {

    /**
     * Source and sink of the merged parameter map; every merge method calls getParams first and
     * saveParams after overlaying request values.
     */
    @NonNull
    protected final CommonParams commonParams;

    public ParamInterceptor(@NonNull CommonParams params) {
        commonParams = params;
    }

    /**
     * 请求的参数转为string输出
     *
     * @param request RequestBody
     * @return String
     */
    private static String bodyToString(final RequestBody request) {
        // Errors are swallowed, so a null body or a failed write both yield an empty string rather
        // than an exception.
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Recovers a plain multipart field as a name/value pair so it can be re-added through the
     * merged map.
     */
    private Pair<String, String> parseFormPart(MultipartBody.Part part) {
        RequestBody body = part.body();
        Headers headers = part.headers();
        String key = "";
        if(headers != null) {
            // Splits the first header value on double quotes and takes the second piece, e.g.
            // form-data; name="user" gives user; without headers the key stays empty.
            key = headers.value(0).split("\"")[1];
        }
        String value = null;
        try {
            // Reads the value by reflection from the first byte array field declared on the part
            // body's class; if there is none, or it is null, the value stays null.
            Field[] fields = body.getClass().getDeclaredFields();
            for (Field field : fields) {
                Class<?> clz = field.getType();
                if (clz == byte[].class) {
                    field.setAccessible(true);
                    byte[] data = (byte[]) field.get(body);
                    if (data != null) {
                        value = new String(data, StandardCharsets.UTF_8);
                    }
                    break;
                }
            }
        } catch (IllegalAccessException e) {

        }
        return new Pair<>(key, value);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // POST请求：把公共参数合并到请求体中
        if(request.method().equals("POST")) {
            RequestBody oldBody = request.body();
            RequestBody body;
            // Body type picks the merge strategy; anything not form, multipart or the progress
            // wrapper goes through the overridable hook, otherwise the JSON path.
            if (oldBody instanceof FormBody) {
                body = addFormParams((FormBody) oldBody);
            } else if (oldBody instanceof MultipartBody) {
                body = rebuildMultipart((MultipartBody) oldBody);
            } else if (oldBody instanceof ProgressRequestBody) {
                ProgressRequestBody progressBody = (ProgressRequestBody)oldBody;
                // The progress wrapper itself is kept so upload progress reporting survives; only
                // its inner body is replaced in place.
                body = progressBody;
                processCustomBody(progressBody);
            } else if(shouldTransform(oldBody)) {
                body = transformBody(oldBody);
            } else {
                body = toJsonBody(oldBody);
            }
            request = request.newBuilder()
                    .post(body)
                    .build();
        }else if (request.method().equals("GET")) {
            // GET请求：把公共参数合并到URL参数中
            request = addQueryParams(request);
        }
        return chain.proceed(request);
    }

    /**
     * Hook for subclasses; returning true sends the body to transformBody instead of JSON merging.
     */
    protected boolean shouldTransform(RequestBody body) {
        return false;
    }

    protected RequestBody transformBody(RequestBody body) {
        return body;
    }

    /**
     * Only a multipart inner body is rebuilt; any other inner body is left as it is.
     */
    protected RequestBody processCustomBody(ProgressRequestBody body) {
        RequestBody inner = body.getRequestBody();
        if (inner instanceof MultipartBody) {
            MultipartBody multipart = (MultipartBody)inner;
            body.setRequestBody(rebuildMultipart(multipart));
        }
        return body;
    }

    /**
     * 把请求体按JSON解析，合并公共参数后重新生成JSON请求体
     * @param body 原请求数据
     * @return RequestBody
     */
    protected RequestBody toJsonBody(RequestBody body) {

        Map<String, String> config = commonParams.getParams();

        // 导入 body中的数据；不是一层的JSON对象（文本、二进制、数组、嵌套对象）时原样发送
        Map<String, String> data;
        // Parsing as a flat string map fails for text, arrays or nested objects, and the original
        // body is then sent untouched.
        try {
            data = GsonUtils.fromJson(bodyToString(body),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (JsonParseException e) {
            return body;
        }
        if(data != null) {
            // Putting the body's values after the common ones lets a body key override a common
            // key of the same name.
            config.putAll(data);
        }

        commonParams.saveParams(config);     // 保存参数
        String json = GsonUtils.toJson(config);      // 参数转为json格式
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    protected Request addQueryParams(Request request) {
        Map<String, String> config = commonParams.getParams();
        HttpUrl oldUrl = request.url();
        // Existing query values are written over the common values, so a request's own value wins
        // for a shared name.
        for (int i = 0; i < oldUrl.querySize(); i++) {
            String key = oldUrl.queryParameterName(i);
            String value = oldUrl.queryParameterValue(i);
            config.put(key, value);
        }
        commonParams.saveParams(config);

        HttpUrl.Builder builder = oldUrl.newBuilder();

        for(Map.Entry<String, String> entry : config.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        HttpUrl newUrl = builder.build();
        return request.newBuilder()
                .url(newUrl)
                .build();
    }

    protected RequestBody addFormParams(FormBody oldBody) {
        Map<String, String> config = commonParams.getParams();
        // Form fields overwrite common values with the same name before the body is rebuilt from
        // the merged map.
        for (int i = 0; i < oldBody.size(); i++) {
            String key = oldBody.name(i);
            String value = oldBody.value(i);
            config.put(key, value);
        }
        commonParams.saveParams(config);

        FormBody.Builder builder = new FormBody.Builder();

        for(Map.Entry<String, String> entry : config.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    protected RequestBody rebuildMultipart(MultipartBody oldBody) {
        Map<String, String> config = commonParams.getParams();
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (MultipartBody.Part part : oldBody.parts()) {
            // Parts with a content type, such as files, are kept as they are; only untyped fields
            // are folded into the map.
            if(part.body().contentType() != null) {
                parts.add(part);
                continue;
            }
            Pair<String, String> data = parseFormPart(part);
            config.put(data.first, data.second);
        }
        commonParams.saveParams(config);

        // The rebuilt body lists merged text fields first and the kept typed parts after them.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : config.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for(MultipartBody.Part part : parts) {
            builder.addPart(part);
        }

        return builder.build();
    }
}
