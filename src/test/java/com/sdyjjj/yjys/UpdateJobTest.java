/*
 * Tests the in-app update flow against the server from AppHarness. updateDialog polls the shown
 * dialogs until one showing the version 1.1 offer appears. installerStarted drains the queue of
 * started activities and reports whether any was an ACTION_VIEW, which is how an install is
 * recognised. The first test declines the offer on the home screen, accepts it from Settings and
 * expects exactly one install start. The second supplies its own UpdateInfo and blocks the MD5
 * check on the worker thread so that the check answers after the main-thread progress work.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landalin.updatemanager.UpdateManager;
import com.landalin.updatemanager.model.UpdateInfo;
import com.rensatro.tklive.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A newer version: the home screen and the check in Settings offer it; it downloads and goes to the installer once; a package failing its MD5 check does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateJobTest {
    /**
     * The one-element array lets the lambda record its find. When several showing dialogs match,
     * the last one in iteration order wins.
     */
    private static View updateDialog() {
        Dialog[] found = new Dialog[1];
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("发现新版本 v1.1")) found[0] = d;
            return found[0] != null;
        });
        // The decor view is returned so that taps by text reach any button in the dialog's window.
        return found[0].getWindow().getDecorView();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() {
        HomeActivity home = Accounts.home("13800000141");
        // Declining here shows that the home screen raises the offer by itself, before Settings is
        // involved.
        assertTrue(Screens.click(updateDialog(), "以后再说"));       // offered on the home screen
        ((BottomNavigationView) home.findViewById(R.id.botNav)).setSelectedItemId(R.id.setting);
        // Gives the tab switch time to settle before the Settings entry is clicked.
        AppStart.idle(500);
        home.findViewById(R.id.flSz).performClick();
        Activity settings = AppStart.next(home);
        View check = settings.findViewById(R.id.flCheckVer);
        while (!check.hasOnClickListeners()) check = ((ViewGroup) check).getChildAt(0);   // under the "新版本" badge
        check.performClick();
        View dialog = updateDialog();
        assertTrue(Screens.click(dialog, "立即更新"));
        Intent[] install = new Intent[1];
        // Waits for the download and the installer start. Activity starts that are not ACTION_VIEW
        // are dropped from the queue while it polls.
        Await.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });
        // The package-archive MIME type is what routes the intent to the system installer.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(String.valueOf(install[0].getData()), install[0].getData().getPath().endsWith("update_1.1.apk"));
        AppStart.idle(500);
        // After extra idle time, another ACTION_VIEW would mean one download started the installer
        // twice.
        assertFalse("installer started twice", installerStarted());
    }

    /**
     * Consumes every queued start, so a later call sees only the starts made after this one.
     */
    private static boolean installerStarted() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (Intent.ACTION_VIEW.equals(next.getAction())) return true;
        return false;
    }

    /** The download is done before the main thread runs its progress items; its MD5 check answers after they ran. */
    @Test
    public void aPackageThatFailsItsMd5CheckIsDeletedAndNotInstalled() throws InterruptedException {
        HomeActivity home = Accounts.home("13800000191");
        assertTrue(Screens.click(updateDialog(), "以后再说"));
        CountDownLatch checking = new CountDownLatch(1), checked = new CountDownLatch(1);
        // The UpdateInfo is built here instead of coming from a version check, and its APK URL
        // points at the AppHarness server.
        UpdateInfo info = new UpdateInfo() {
            public String getVersion() { return "1.1"; }
            public boolean hasNewVersion() { return true; }
            public String getLog() { return "修复已知问题"; }
            public String getApkUrl() { return AppHarness.server().webUrl() + "/static/app-1.1.apk"; }
            public boolean isMust() { return false; }
            public String getApkMD5() {
                // The wait happens only off the main thread. The digest is also read on the main
                // thread, and blocking there would stall the test thread that releases the latch.
                if (Looper.myLooper() != Looper.getMainLooper()) {   // the check of the downloaded file
                    checking.countDown();
                    try {
                        checked.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                // The test expects the downloaded file not to match this fixed digest.
                return "0123456789abcdef0123456789abcdef";
            }
        };
        // The callback answers at once with the info above, so show() raises the offer for it.
        new UpdateManager.Builder(home).setCallback(callback -> callback.onVersionLoaded(info)).build().show();
        View dialog = updateDialog();
        installerStarted();   // the starts so far are read
        assertTrue(Screens.click(dialog, "立即更新"));
        // This returns only once the worker is inside the check, which means the file is already
        // downloaded.
        assertTrue(checking.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();   // the progress items waiting for the main thread, the file already done
        checked.countDown();
        // The progress items already ran, so no install may have started while the check was still
        // pending.
        assertFalse("installer started before the check answered", installerStarted());
        Await.until(() -> Screens.texts(dialog).contains("重新下载"));
        assertEquals("安装包校验失败", Toasts.latest());
        assertFalse(installerStarted());
        // After a failed check, the file in the external cache's update directory must be gone.
        assertFalse(new File(home.getExternalCacheDir(), "update/update_1.1.apk").exists());
    }
}
