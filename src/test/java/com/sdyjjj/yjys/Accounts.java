package com.sdyjjj.yjys;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** A login through the app's API client, kept as the login screen keeps it (prefs, base URL); the home screen it opens. */
final class Accounts {
    private Accounts() {
    }

    /**
     * Logs in through the API without any screen: captcha, SMS code, then login. The captcha
     * answer and the code come from the server. A refused login throws with the server's message.
     */
    static LoginInfo logIn(String phone) {
        StubServer server = AppHarness.server();
        Api api = ApiClient.getInstance().createService(Api.class);
        Captcha captcha = api.getLoginCaptcha("").blockingFirst();
        // Must come before lastSmsCode, which has nothing for this phone until a code has been
        // sent.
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
        // Later requests of this client go to the API the login named, as they do after a login on
        // the screen.
        ApiClient.getInstance().setBaseUrl(login.getApi() + "/");
        return login;
    }

    /** Logs in on a fresh start and opens the home screen as the login screen does. */
    static HomeActivity home(String phone) {
        AppHarness.start();
        LoginInfo login = logIn(phone);
        // The extras the login screen passes to home: its tab info and menu URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("tabInfo", login.getTab()).putExtra("menuUrl", login.getMenu());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Gives the home screen's first loads time to post their results.
        AppStart.idle(500);
        return home;
    }

    /** Logs in on a fresh start, opens the home screen and shows the tab (an item of its bottom bar). */
    static HomeActivity home(String phone, int tab) {
        HomeActivity home = home(phone);
        ((BottomNavigationView) home.findViewById(R.id.botNav)).setSelectedItemId(tab);
        AppStart.idle(500);
        return home;
    }

    /** The screen an entry of the home's Mine tab opens. */
    static Activity openFromMine(HomeActivity home, int entry) {
        ((BottomNavigationView) home.findViewById(R.id.botNav)).setSelectedItemId(R.id.setting);
        AppStart.idle(500);
        home.findViewById(entry).performClick();
        // Null if the entry started no screen.
        return AppStart.next(home);
    }

    /** Fills the login screen as a user does (phone, the captcha it asked for, the SMS code, the agreement) and taps 登录. */
    static void logInOnTheScreen(Activity login, String phone) {
        StubServer server = AppHarness.server();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        // the captcha the screen asked for when it opened
        Await.until(() -> ReflectionHelpers.getField(login, "captcha") != null);
        // The captcha is the screen's private state, so it is read by reflection.
        Captcha captcha = ReflectionHelpers.getField(login, "captcha");
        ((EditText) login.findViewById(R.id.etCaptcha)).setText(String.valueOf(server.captchaAnswer(captcha.getRequest_id())));
        login.findViewById(R.id.tvGetCode).performClick();
        // Tapping tvGetCode sends the request off the main thread; this waits until the server has
        // issued the code.
        Await.until(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.etCode)).setText(server.lastSmsCode(phone));
        // Ticks the agreement; the login is only sent after it.
        login.findViewById(R.id.ck_ys).performClick();
        login.findViewById(R.id.btnLogin).performClick();
    }
}
