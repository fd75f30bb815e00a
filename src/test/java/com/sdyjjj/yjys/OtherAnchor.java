/*
 * Acts as a second anchor only over HTTP, without any activity. It asks the test server for a
 * captcha, requests an SMS code, and logs in with the answers the server reveals. It then reads
 * the first room's id and starts that live. Tests then make further calls as this anchor through
 * call(). Every request passes through post(), which adds the access token, hands the map to
 * ApiRequestSigner, form-encodes it, POSTs it and parses the JSON reply.
 */
package com.sdyjjj.yjys;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatro.tklive.http.ApiRequestSigner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Another anchor, on another phone: logged in and live on their first room, calling the platform API as their app would. */
final class OtherAnchor {
    final String roomId;
    private final String token;

    private OtherAnchor(String token, String roomId) {
        this.token = token;
        this.roomId = roomId;
    }

    /** Logs the phone in (captcha and SMS code from the stand-in) and starts the live of its first room. */
    static OtherAnchor live(String phone) {
        StubServer server = AppHarness.server();
        // No token exists before login, so it is sent empty; the request_id links the captcha
        // answer to this login.
        String requestId = post("", "app/user/login-captcha").get("request_id").getAsString();
        // The server records the code it sends, and lastSmsCode reads it back for the login.
        post("", "app/user/getCode-common", "phone", phone);
        JsonObject login = post("", "app/user/login-commonv1", "account", phone, "request_id", requestId,
                "captcha", String.valueOf(server.captchaAnswer(requestId)), "verify_code", server.lastSmsCode(phone));
        String token = login.get("access_token").getAsString();
        // The room list answers with a "list" array, and its first entry's id is the room to go
        // live on.
        String roomId = post(token, "live/liveList-roomList", "offset", "0").getAsJsonArray("list").get(0)
                .getAsJsonObject().get("id").getAsString();
        OtherAnchor anchor = new OtherAnchor(token, roomId);
        // Going through call() makes a refused start fail here, naming the path.
        anchor.call("live/startLive", "live_id", roomId);
        return anchor;
    }

    /** A call of this anchor's app; fails unless the answer is ok. */
    JsonObject call(String path, String... keyValues) {
        JsonObject answer = post(token, path, keyValues);
        // A reply whose "ok" is false becomes an AssertionError that carries the path and the
        // whole reply.
        if (!answer.get("ok").getAsBoolean()) throw new AssertionError(path + ": " + answer);
        return answer;
    }

    private static JsonObject post(String token, String path, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        // Arguments are read as key/value pairs, so an odd count throws at keyValues[i + 1]; a
        // later key replaces an earlier one, access_token included.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        // This runs after every parameter is in the map, so the map as saveParams leaves it is
        // what gets encoded.
        new ApiRequestSigner().saveParams(params);
        StringBuilder form = new StringBuilder();
        // HashMap iteration order is unspecified, so the form's field order can vary between runs.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().platformApiUrl() + "/" + path).openConnection();
            // Turning on output makes HttpURLConnection send a POST with this body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For an HTTP error status, getInputStream throws IOException, which the catch turns
            // into an AssertionError naming the path.
            try (InputStream in = c.getInputStream()) {
                return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(path, e);
        }
    }
}
