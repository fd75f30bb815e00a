package com.sdyjjj.yjys;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.landalin.xlib.XLib;
import com.landalin.xlib.eventbus.EventBus;
import com.rensatro.tklive.TKApplication;
import com.rensatro.tklive.api.ApiManager;
import com.rensatro.tklive.http.ApiRequestSigner;
import com.rensatro.tklive.util.PrefsHelper;

import java.util.Map;

import kotlin.Lazy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Starts the app as a device that already holds its settings would: the settings that point it at
 * the stand-in servers are stored first (prefs "platform_api" and "central_api"), then the manifest's
 * Application is attached and created. Tests using it run with a plain host Application
 * (@Config(application = Application.class)) so that the app's own starts after the settings.
 */
public final class AppHarness {
    /**
     * One per process, kept across tests like the app's API clients.
     */
    private static StubServer server;

    private AppHarness() {
    }

    /** The stand-in servers, one for the test run (the app keeps its API clients for the life of the process). */
    public static synchronized StubServer server() {
        // Started on first use. Synchronized, so concurrent callers share one server.
        if (server == null) server = StubServer.start();
        return server;
    }

    public static TKApplication start() {
        return start(false);
    }

    /**
     * Starts the app as a new process would; with {@code keepPrefs} the preferences of the previous start
     * (a login, the agreement) stay, as they do on a device.
     */
    public static TKApplication start(boolean keepPrefs) {
        StubServer server = server();
        Application host = RuntimeEnvironment.getApplication();
        // the app keeps its preferences for the life of the process: a new start begins with them empty
        Lazy<?> appPrefs = ReflectionHelpers.getStaticField(PrefsHelper.class, "prefs");
        // If PrefsHelper has already made its prefs, this edits that same object so the app sees
        // the change. Otherwise it opens "info" through the host context.
        SharedPreferences prefs = appPrefs.isInitialized() ? (SharedPreferences) appPrefs.getValue()
                : host.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!keepPrefs) editor.clear();
        // Written with commit, which is synchronous, so the values are in place before the app's
        // onCreate reads them. Only central_api gets a trailing "/".
        editor.putString("platform_api", server.platformApiUrl())
                .putString("central_api", server.centralApiUrl() + "/")
                .commit();
        // a new process: no screen of an earlier start is still registered on the app's event bus
        ((Map<?, ?>) ReflectionHelpers.getField(EventBus.getDefault(), "registrations")).clear();
        // nor counts as started (the app's foreground tracking)
        ReflectionHelpers.setField(XLib.getInstance(), "started", 0);
        // FileProvider keeps each authority's folders for the process: this start's are new (a test's own temporary folders)
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        TKApplication app = new TKApplication();
        // Attached by reflection because Application.attach is hidden. The host's base context is
        // used, so files and prefs are shared.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, host.getBaseContext()));
        // From here on, getApplication returns this app.
        RuntimeEnvironment.application = app;
        // Created only after attach and after the prefs are written.
        app.onCreate();
        // AndroidUtilCode finds the application once per process; it is this one (its screen tracking with it)
        Utils.init(app);
        // a new process: the tokens the API clients keep in memory are read from the preferences again
        ApiRequestSigner.accessToken = "";
        ApiManager.INSTANCE.setToken("");
        return app;
    }
}
