/*
 * End-to-end account tests that drive real screens against the stub server provided by AppHarness.
 * A stored login sends the splash screen straight to home, and an account on two platforms is
 * asked to pick one. A captcha reply that arrives after the login screen is gone must not crash
 * the main thread. Switching operators stores the new operator and merchant IDs, and cancelling
 * the account with an SMS code clears the token and returns to login. Each test waits for
 * asynchronous screens with Await and AppStart rather than fixed steps.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.rensatro.tklive.activity.CancelAccountActivity;
import com.rensatro.tklive.activity.ChgYysActivity;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.LoginActivity;
import com.rensatro.tklive.activity.SplashActivity;
import com.rensatro.tklive.activity.SwitchPlatformActivity;
import com.rensatro.tklive.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Account jobs: auto-login, platform and operator switch, account cancelling. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {
    /**
     * The harness's stub server, read here to fetch the SMS code it issued.
     */
    private final StubServer server = AppHarness.server();

    @Test
    public void aStoredLoginTakesTheSplashStraightToHome() {
        AppHarness.start();
        // Logs in first so that a login is stored, then starts the harness again before the splash
        // screen opens.
        Accounts.logIn("13800000011");
        AppHarness.start(true);
        // Granted in advance so the splash screen does not stop to ask for these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppStart.idle(1500);
        Await.until(splash::isFinishing);
        // The activity the splash started must be home, not the login screen.
        Activity next = AppStart.next(splash);
        assertTrue(String.valueOf(next), next instanceof HomeActivity);
    }

    @Test
    public void anAccountOnTwoPlatformsPicksOneAfterLoggingIn() {
        AppHarness.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = "13800000002";
        Accounts.logInOnTheScreen(login, phone);

        Activity choose = Await.next(login);
        assertTrue(String.valueOf(choose), choose instanceof SwitchPlatformActivity);
        View list = choose.findViewById(R.id.recyclerView);
        // Retried until the platform entry has loaded and the click on it succeeds.
        Await.until(() -> Screens.click(list, "TK直播·华南"));
        Await.until(choose::isFinishing);
        assertTrue(AppStart.next(choose) instanceof HomeActivity);
        // The chosen platform's ID is what gets stored in preferences.
        assertEquals("2", PrefsHelper.getPref("platform_id", ""));
    }

    @Test
    public void aCaptchaThatComesAfterTheLoginScreenIsClosedIsDropped() throws InterruptedException {
        AppHarness.start();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // The main thread's crash handler is replaced so a crash is recorded instead of ending the
        // test run. It is put back in finally so later tests keep the usual handler.
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));     // on a phone: the app ends
        try {
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            login.get().findViewById(R.id.btnCaptcha).performClick();      // a new captcha, on its way as the screen closes
            // The screen is torn down while the captcha request is still under way, so its reply
            // arrives with no live screen.
            login.pause().stop().destroy();
            // Gives the reply time to arrive, then runs the main looper so any callback it posted
            // gets executed.
            Thread.sleep(1000);
            AppStart.idle(100);
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void switchingTheOperatorLogsInAgainUnderIt() {
        HomeActivity home = Accounts.home("13800000012");
        Activity operators = Accounts.openFromMine(home, R.id.flYys);
        assertTrue(String.valueOf(operators), operators instanceof ChgYysActivity);
        View list = operators.findViewById(R.id.recyclerView);
        Await.until(() -> Screens.texts(list).contains("联通运营商1"));
        Screens.assertUsable(list.findViewById(R.id.tvText));
        assertTrue(Screens.click(list, "联通运营商1"));
        AppStart.idle(100);
        // The confirmation dialog raised by picking the operator; its title and both buttons must
        // be usable before confirming.
        View confirm = ShadowDialogRoot.latest();
        Screens.assertUsable(confirm.findViewById(R.id.tvTitle), confirm.findViewById(R.id.btnCancel),
                confirm.findViewById(R.id.btnConfirm));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Await.until(operators::isFinishing);
        assertTrue(AppStart.next(operators) instanceof HomeActivity);
        // After confirming and returning to home, the operator ID and the matching merchant ID are
        // both stored.
        assertEquals("12", PrefsHelper.getPref("YYSID", ""));
        assertEquals("2012", PrefsHelper.getPref("merchant_id", ""));
    }

    @Test
    public void cancellingTheAccountWithTheSmsCodeGoesBackToLogin() {
        String phone = "13800000013";
        HomeActivity home = Accounts.home(phone);
        Activity settings = Accounts.openFromMine(home, R.id.flSz);
        settings.findViewById(R.id.flCancel).performClick();
        Activity cancel = AppStart.next(settings);
        assertTrue(String.valueOf(cancel), cancel instanceof CancelAccountActivity);
        Screens.assertUsable(cancel.findViewById(R.id.etCode), cancel.findViewById(R.id.tvGetCode),
                cancel.findViewById(R.id.cancelBtn));
        cancel.findViewById(R.id.tvGetCode).performClick();
        // Waits until the stub server has issued a code for this phone, then enters that same
        // code.
        Await.until(() -> server.lastSmsCode(phone) != null);
        ((EditText) cancel.findViewById(R.id.etCode)).setText(server.lastSmsCode(phone));
        cancel.findViewById(R.id.cancelBtn).performClick();
        Activity next = Await.next(cancel);
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        // Cancelling clears the stored token, so the default "" is returned.
        assertEquals("", PrefsHelper.getPref("token", ""));
    }
}
