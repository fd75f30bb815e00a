package com.sdyjjj.yjys;

import android.content.Intent;

import com.landalin.xlib.http.ApiClient;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.model.Captcha;
import com.rensatro.tklive.model.LoginInfo;
import com.rensatro.tklive.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A login through the app's API client, kept as the login screen keeps it (prefs, base URL). */
final class Accounts {
    private Accounts() {
    }

    static LoginInfo logIn(String phone) {
        StubServer server = AppHarness.server();
        Api api = ApiClient.getInstance().createService(Api.class);
        Captcha captcha = api.getLoginCaptcha("").blockingFirst();
        api.getSmsCode(phone).blockingFirst();
        Map<String, String> params = new HashMap<>();
        params.put("account", phone);
        params.put("request_id", captcha.getRequest_id());
        params.put("captcha", String.valueOf(server.captchaAnswer(captcha.getRequest_id())));
        params.put("verify_code", server.lastSmsCode(phone));
        LoginInfo login = api.loginCommon(params).blockingFirst();
        if (!login.isSuccess()) throw new AssertionError(login.getMessage());
        PrefsHelper.putPref("is_agree_protocol", true);      // agreed on the first run, before logging in
        PrefsHelper.instance.saveLoginInfo(login);
        ApiClient.getInstance().setBaseUrl(login.getApi() + "/");
        return login;
    }

    /** Logs in on a fresh start and opens the home screen as the login screen does. */
    static HomeActivity home(String phone) {
        AppHarness.start();
        LoginInfo login = logIn(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("tabInfo", login.getTab()).putExtra("menuUrl", login.getMenu());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppStart.idle(500);
        return home;
    }
}
