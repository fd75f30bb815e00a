package com.sdyjjj.yjys;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensatro.tklive.TKApplication;
import com.rensatro.tklive.util.PrefsHelper;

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
    private static StubServer server;

    private AppHarness() {
    }

    /** The stand-in servers, one for the test run (the app keeps its API clients for the life of the process). */
    public static synchronized StubServer server() {
        if (server == null) server = StubServer.start();
        return server;
    }

    public static TKApplication start() {
        StubServer server = server();
        Application host = RuntimeEnvironment.getApplication();
        // the app keeps its preferences for the life of the process: a new start begins with them empty
        Lazy<?> appPrefs = ReflectionHelpers.getStaticField(PrefsHelper.class, "prefs");
        SharedPreferences prefs = appPrefs.isInitialized() ? (SharedPreferences) appPrefs.getValue()
                : host.getSharedPreferences("info", Context.MODE_PRIVATE);
        prefs.edit().clear()
                .putString("platform_api", server.platformApiUrl())
                .putString("central_api", server.centralApiUrl() + "/")
                .commit();
        TKApplication app = new TKApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, host.getBaseContext()));
        RuntimeEnvironment.application = app;
        app.onCreate();
        return app;
    }
}
