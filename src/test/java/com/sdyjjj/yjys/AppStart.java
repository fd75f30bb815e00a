package com.sdyjjj.yjys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.rensatro.tklive.activity.SplashActivity;
import com.rensatro.tklive.databinding.DialogUserProtocolBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start command: the stand-in servers, then the app from its launcher as Android would
 * start it, printing what each screen it reaches shows. A first run: the user agreement, the
 * permission step, the login screen; then a login with the captcha and SMS code the servers issued.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStart {
    /**
     * The phone number the start run logs in with.
     */
    static final String PHONE = "13800000001";

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {  // a system screen, e.g. a permission request
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Null when the screen started nothing.
        if (intent == null) return null;
        // Built from the intent so its extras arrive. setup runs create, start and resume.
        Activity activity = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        idle(500);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Agrees to the user agreement, grants the permissions and returns the screen the splash goes to. */
    static Activity agreeAndStart(SplashActivity splash, boolean agree) {
        // The user agreement is the latest dialog shown.
        View dialog = ShadowDialogRoot.latest();
        DialogUserProtocolBinding binding = DialogUserProtocolBinding.bind(dialog);
        (agree ? binding.okButton : binding.cancelButton).performClick();
        idle(100);
        // A declined agreement starts nothing to return.
        if (!agree) return null;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        shadowOf(splash.getApplication()).grantPermissions(permissions);
        // The result is handed to the splash directly, both granted, to match the grants above.
        splash.onRequestPermissionsResult(10001, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Gives the splash's delayed move to its next screen time to run.
        idle(2000);
        return next(splash);
    }

    @Test
    public void start() throws Exception {
        StubServer server = AppHarness.server();
        try {
            AppHarness.start();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle(500);
            System.out.println(Screens.describe(splash));
            Activity login = agreeAndStart(splash, true);
            System.out.println(Screens.describe(login));

            Accounts.logInOnTheScreen(login, PHONE);
            Await.until(login::isFinishing);
            Activity home = next(login);
            System.out.println(Screens.describe(home));
        } finally {
            // In finally, so the servers stop even if a step fails.
            server.stop();
        }
    }
}
