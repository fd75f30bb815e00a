/*
 * Starts the app with its preferences cleared, launches the splash and idles 500 ms so the
 * agreement dialog is up before each test answers it. Agreeing has to lead through the permission
 * requests to the login screen; declining has to finish the splash.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.rensatro.tklive.activity.LoginActivity;
import com.rensatro.tklive.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app started from its launcher on a first run: the user agreement decides what follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstRunTest {
    private SplashActivity splash;

    @Before
    public void startApp() {
        // start() without keepPrefs clears preferences, so no agreement or login from an earlier
        // test carries over into this one.
        AppHarness.start();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppStart.idle(500);
    }

    @Test
    public void agreeingGoesThroughThePermissionsToTheLoginScreen() {
        // AppStart.agreeAndStart with true accepts the agreement and goes through the permissions;
        // the message names the activity reached if it is not the login screen.
        Activity next = AppStart.agreeAndStart(splash, true);
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        assertTrue(Screens.describe(next), Screens.describe(next).contains("登录"));
    }

    @Test
    public void disagreeingClosesTheSplash() {
        // The dialog's title, content, both policy links and both buttons are checked before it is
        // declined.
        View dialog = ShadowDialogRoot.latest();
        Screens.assertUsable(dialog.findViewById(R.id.tvTitle), dialog.findViewById(R.id.tvContent),
                dialog.findViewById(R.id.tv_fw), dialog.findViewById(R.id.tv_ys), dialog.findViewById(R.id.btnCancel),
                dialog.findViewById(R.id.btnOk));
        AppStart.agreeAndStart(splash, false);
        assertTrue(splash.isFinishing());
    }
}
