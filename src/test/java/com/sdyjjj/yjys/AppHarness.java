package com.sdyjjj.yjys;

import android.app.Application;
import android.content.Context;

import com.rensatro.tklive.TKApplication;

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
    private AppHarness() {
    }

    public static TKApplication start(StubServer server) {
        Application host = RuntimeEnvironment.getApplication();
        host.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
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
