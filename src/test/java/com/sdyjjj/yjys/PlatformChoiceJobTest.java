/*
 * Walks one account from the login screen to the home screen. A stored platform_id of "2" stands
 * for an earlier choice. After logging in on the login screen, the test expects the platform
 * choice screen, taps the earlier platform's row, and waits for that screen to finish. The next
 * activity must be HomeActivity, with exactly four bottom tabs in a fixed order and a task WebView
 * whose URL carries platform=2.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.LoginActivity;
import com.rensatro.tklive.activity.SwitchPlatformActivity;
import com.rensatro.tklive.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An account on two platforms logs in, picks the platform it had before and lands on the home screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformChoiceJobTest {

    @Test
    public void loggingInOnTwoPlatformsPicksTheEarlierOneAndOpensItsHomeTabs() {
        AppHarness.start();
        // This is written before LoginActivity is built, so login and the choice screen find it;
        // the final URL check expects the same 2.
        PrefsHelper.putPref("platform_id", "2");     // left by an earlier login on TK直播·华南
        String phone = "13800000002";
        // setup() creates, starts and resumes the activity; the idle lets posted work, such as
        // loading the captcha, run.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppStart.idle(500);
        Screens.assertUsable(login.findViewById(R.id.etPhone), login.findViewById(R.id.etCaptcha),
                login.findViewById(R.id.ivCaptcha), login.findViewById(R.id.btnCaptcha), login.findViewById(R.id.etCode),
                login.findViewById(R.id.tvGetCode), login.findViewById(R.id.ck_ys), login.findViewById(R.id.tv_fw),
                login.findViewById(R.id.tv_ys), login.findViewById(R.id.btnLogin));
        // containsAll ignores order and position; it only requires both texts to be visible
        // somewhere on the screen.
        assertTrue(Screens.texts(login.getWindow().getDecorView()).containsAll(List.of("换一张", "登录")));

        Accounts.logInOnTheScreen(login, phone);

        Activity choose = Await.next(login);
        assertTrue(String.valueOf(choose), choose instanceof SwitchPlatformActivity);
        View list = choose.findViewById(R.id.recyclerView);
        Await.until(() -> Screens.texts(list).contains("TK直播·华南"));
        AppStart.idle(100);
        // Child 1 is the second row laid out; the wait above only ensures the name text appears,
        // and the idle lets the rows lay out.
        View row = ((androidx.recyclerview.widget.RecyclerView) list).getChildAt(1);
        Screens.assertUsable(row.findViewById(R.id.tvName), row.findViewById(R.id.tvLiveRoomCount),
                row.findViewById(R.id.tvSelectedTag));
        assertTrue(Screens.click(list, "TK直播·华南"));
        // Waiting for the choice screen to finish ensures the home screen it started is the next
        // activity.
        Await.until(choose::isFinishing);

        Activity home = AppStart.next(choose);
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        BottomNavigationView nav = home.findViewById(R.id.botNav);
        Menu menu = nav.getMenu();
        List<String> tabs = new ArrayList<>();
        // Titles are read in menu order, so the equality below checks both the names and their
        // order.
        for (int i = 0; i < menu.size(); i++) tabs.add(String.valueOf(menu.getItem(i).getTitle()));
        assertEquals(List.of("任务", "视频", "社区", "我的"), tabs);
        // The titles must also be drawn in the visible navigation view, not only present in the
        // menu.
        assertTrue(Screens.texts(nav).containsAll(tabs));
        WebView task = home.findViewById(R.id.viewWeb);
        // Robolectric's WebView shadow records the last URL passed to loadUrl; the URL doubles as
        // the failure message.
        assertTrue(shadowOf(task).getLastLoadedUrl(), shadowOf(task).getLastLoadedUrl().endsWith("/web/task?platform=2"));
    }
}
