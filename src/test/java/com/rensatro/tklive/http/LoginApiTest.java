/*
 * Drives the login API against the StubServer that AppHarness starts. It fetches a captcha,
 * requests an SMS code, then posts loginCommon twice: first with a code that cannot match, then
 * with the code the server last sent. The captcha answer and the SMS code are both read back from
 * the server, so the test holds no fixed answers. The second call reuses the same params map,
 * request_id and captcha, so it passes only if the refused attempt left them usable.
 */
package com.rensatro.tklive.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landalin.xlib.http.ApiClient;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.Captcha;
import com.rensatro.tklive.model.LoginInfo;
import com.sdyjjj.yjys.AppHarness;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Logging in by phone, SMS code and captcha through the app's own API client, common params and signing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginApiTest {
    private static final String PHONE = "13800000077";

    @Test
    public void loginWithCaptchaAndSmsCodeAndAWrongCodeRefused() {
        AppHarness.start();
        StubServer server = AppHarness.server();
        Api api = ApiClient.getInstance().createService(Api.class);

        Captcha captcha = api.getLoginCaptcha("").blockingFirst();
        assertTrue(captcha.isSuccess());
        BaseResult sent = api.getSmsCode(PHONE).blockingFirst();
        assertTrue(sent.getMessage(), sent.isSuccess());

        Map<String, String> params = new HashMap<>();
        params.put("account", PHONE);
        params.put("request_id", captcha.getRequest_id());
        params.put("captcha", String.valueOf(server.captchaAnswer(captcha.getRequest_id())));
        // Picks a code that is sure to be wrong: if the server last sent "000000" it sends
        // "111111", otherwise "000000". The refusal therefore never depends on which code the
        // server drew.
        params.put("verify_code", "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        LoginInfo refused = api.loginCommon(params).blockingFirst();
        assertFalse(refused.isSuccess());

        params.put("verify_code", server.lastSmsCode(PHONE));
        LoginInfo login = api.loginCommon(params).blockingFirst();
        assertTrue(login.getMessage(), login.isSuccess());
        assertEquals(PHONE, login.getPhone());
        assertFalse(login.getAccess_token().isEmpty());
        // The login result must carry the server's broker URL as tcp_url, and a non-empty access
        // token.
        assertEquals(server.brokerUrl(), login.getTcp_url());
    }
}
