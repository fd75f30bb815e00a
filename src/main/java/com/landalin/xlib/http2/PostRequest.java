/*
 * Sends a form-encoded HTTP POST and turns the JSON reply into a result on the EventMessage.
 * doExecute builds the body from the message params and looks up a base URL for dataClass through
 * ApiClient. It then runs the call synchronously on the shared OkHttp client and parses the body
 * with Gson. The parsed BaseResponse and the raw JsonObject are both added to the message, and the
 * message's success flag is taken from the parsed response.
 */
package com.landalin.xlib.http2;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http.ApiException;
import com.landalin.xlib.http.BaseResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest extends BaseTask {
    protected String url;
    protected Type responseType;
    protected Class<? extends BaseResponse> responseClass;
    protected Class<?> dataClass;
    protected boolean skipResponse;
    /**
     * Holds the Call from the latest send, assigned just before the blocking execute, so code
     * holding this task can reach the in-flight call.
     */
    protected Call call;

    @Override
    protected void doExecute(@NonNull EventMessage message) throws Exception {
        RequestBody body = buildBody(message);

        // dataClass is null when built through the two-argument constructors; a null base URL
        // aborts before any network traffic.
        String baseUrl = ApiClient.getInstance().getBaseUrl(dataClass);

        if (baseUrl == null) {
            throw new Exception("cannot find base url");
        }

        // Plain concatenation with no separator inserted, so the slash must already sit on one
        // side of the join.
        Response response = send(baseUrl + url, body);

        // The finally block closes the response on every branch, including when ApiException is
        // thrown for a non-2xx status, which releases the connection.
        try {
            // With skipResponse the body is never read and the message is marked unsuccessful.
            if (skipResponse) {
                message.setSuccess(false);
            } else {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    parseResponse(message, result);
                } else {
                    // A non-2xx status, for example 404, becomes an ApiException carrying the code
                    // and the reason phrase.
                    throw new ApiException(response.code(), response.message());
                }
            }
        } finally {
            response.close();
        }
    }

    /**
     * Map params win: if extractMap yields any entry, the pairs are ignored. Null values are sent
     * as empty strings, and pairs with a null key are skipped. With no params an empty form is
     * posted.
     */
    protected RequestBody buildBody(@NonNull EventMessage message) {
        FormBody.Builder builder = new FormBody.Builder();
        if (message.getParams() != null) {
            Map<String, Object> map = BaseTask.extractMap(message.getParams());
            List<Pair<String, Object>> pairs = BaseTask.extractPairs(message.getParams());
            if (map.size() != 0) {
                for (Map.Entry<String, Object> kv : map.entrySet()) {
                    Object value = kv.getValue();
                    builder.add(kv.getKey(), value == null ? "" : value.toString());
                }
            } else if (pairs.size() != 0) {
                for (Pair<String, Object> pair : pairs) {
                    if (pair.first == null)
                        continue;
                    builder.add(pair.first, pair.second == null ? "" : pair.second.toString());
                }
            }
        }
        return builder.build();
    }

    protected Response send(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        call = ApiClient.getInstance().getOkHttpClient().newCall(request);

        return call.execute();
    }

    /**
     * The text is parsed twice, once into a JsonObject tree and once through Gson. A reply that is
     * not a JSON object throws from getAsJsonObject before Gson runs. The target type is chosen in
     * this order: responseClass, then responseType, then BaseResponse.
     */
    protected void parseResponse(EventMessage message, String result) throws Exception{
        BaseResponse baseResponse = null;
        JsonObject rootObject = new JsonParser().parse(result).getAsJsonObject();

        if (responseClass != null) {
            baseResponse = GsonUtils.getGson().fromJson(result, responseClass);
        } else if (responseType != null) {
            baseResponse = GsonUtils.getGson().fromJson(result, responseType);
        } else {
            baseResponse = GsonUtils.getGson().fromJson(result, BaseResponse.class);
        }

        // Success comes from the body's own isSuccess, not the HTTP status. Values are added in a
        // fixed order: the typed response first, then the raw tree.
        message.setSuccess(baseResponse.isSuccess());
        message.addValue(baseResponse);
        message.addValue(rootObject);
    }

    /**
     * Leaves responseType null, so parseResponse deserializes into responseClass.
     */
    public PostRequest(@NonNull String url, @NonNull Class<? extends BaseResponse> responseClass) {
        this(url, null, responseClass);
    }

    public PostRequest(@NonNull String url, Class<?> dataClass, @NonNull Class<? extends BaseResponse> responseClass) {
        this.url = url;
        this.dataClass = dataClass;
        this.responseClass = responseClass;
    }

    /**
     * Leaves responseClass null, so parseResponse falls through to the generic responseType.
     */
    public PostRequest(@NonNull String url, @NonNull Type responseType) {
        this(url, null, responseType);
    }
    public PostRequest(@NonNull String url, Class<?> dataClass, @NonNull Type responseType) {
        this.url = url;
        this.dataClass = dataClass;
        this.responseType = responseType;
    }

}
