package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rensatro.tklive.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A newer version: the home screen and the check in Settings offer it; it downloads and goes to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateJobTest {
    private static View updateDialog() {
        Dialog[] found = new Dialog[1];
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("发现新版本 v1.1")) found[0] = d;
            return found[0] != null;
        });
        return found[0].getWindow().getDecorView();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() {
        HomeActivity home = Accounts.home("13800000141");
        assertTrue(Screens.click(updateDialog(), "以后再说"));       // offered on the home screen
        ((BottomNavigationView) home.findViewById(R.id.botNav)).setSelectedItemId(R.id.setting);
        AppStart.idle(500);
        home.findViewById(R.id.flSz).performClick();
        Activity settings = AppStart.next(home);
        View check = settings.findViewById(R.id.flCheckVer);
        while (!check.hasOnClickListeners()) check = ((ViewGroup) check).getChildAt(0);   // under the "新版本" badge
        check.performClick();
        View dialog = updateDialog();
        assertTrue(Screens.click(dialog, "立即更新"));
        Intent[] install = new Intent[1];
        Await.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(String.valueOf(install[0].getData()), install[0].getData().getPath().endsWith("update_1.1.apk"));
    }
}
