/*
 * Checks that ParamInterceptor merges common parameters into outgoing POST bodies of three kinds,
 * form, JSON and multipart, and lets saveParams add a signature over the merged set. Each test
 * sends one request through an OkHttpClient that carries only the interceptor and inspects what
 * the MockWebServer received.
 */
package com.landalin.xlib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamInterceptorTest {
    private final MockWebServer server = new MockWebServer();
    private OkHttpClient client;

    /** Common params that sign what they are given: sign = the sorted pairs joined. */
    private static class SigningParams implements CommonParams {
        @Override
        public void saveParams(@NonNull Map<String, String> params) {
            // The TreeMap sorts the keys, so the sign is a fixed string of the pairs present when
            // it is computed, for example {device=android, unid=7, wid=42}.
            params.put("sign", new TreeMap<>(params).toString());
        }

        @NonNull
        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("device", "android");
            params.put("wid", "common-wid");
            return params;
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("{}"));
        // The interceptor is the only one added, so any change to a body comes from it.
        client = new OkHttpClient.Builder().addInterceptor(new ParamInterceptor(new SigningParams())).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest send(RequestBody body) throws Exception {
        client.newCall(new Request.Builder().url(server.url("/app/user/info")).post(body).build()).execute().close();
        return server.takeRequest();
    }

    @Test
    public void formRequestGetsCommonParamsAndSignWithItsOwnFieldsWinning() throws Exception {
        RecordedRequest request = send(new FormBody.Builder().add("wid", "42").add("unid", "7").build());
        // Decoded because the sign holds braces, commas and spaces that form encoding escapes.
        String form = java.net.URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.contains("device=android"));
        assertTrue(form, form.contains("wid=42"));
        // The request's own wid=42 replaces common-wid, and the sign is computed after merging, so
        // it contains 42 as well.
        assertFalse(form, form.contains("common-wid"));
        assertTrue(form, form.contains("unid=7"));
        assertTrue(form, form.contains("sign={device=android, unid=7, wid=42}"));
    }

    @Test
    public void jsonBodyStaysJsonWithCommonParamsMerged() throws Exception {
        RecordedRequest request = send(RequestBody.create(MediaType.parse("application/json"), "{\"id\":\"5\"}"));
        // The body must stay JSON with its JSON content type, not be turned into a form.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        String json = request.getBody().readUtf8();
        assertTrue(json, json.startsWith("{") && json.contains("\"id\":\"5\"") && json.contains("\"device\":\"android\""));
        assertTrue(json, json.contains("\"sign\""));
    }

    @Test
    public void multipartKeepsTheFilePartAndMergesTheTextParts() throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "images")
                .addFormDataPart("file", "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build();
        RecordedRequest request = send(body);
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String text = request.getBody().readUtf8();
        assertTrue(text, text.contains("name=\"type\"") && text.contains("images"));
        assertTrue(text, text.contains("name=\"device\""));
        // The file part keeps its file name alongside the merged text parts.
        assertTrue(text, text.contains("filename=\"a.png\""));
        // Exactly one request reaches the server, so the merged body is sent in place of the
        // original.
        assertEquals(1, server.getRequestCount());
    }
}
