/*
 * Drives Settings under Robolectric. It opens Settings from Mine on a signed-in home screen,
 * checks each entry with its label view and the six entry titles, then taps the user agreement and
 * follows the activity start that tap produces. The web screen is checked through its refresh
 * container and through the URL that the shadowed WebView last loaded, because no page is
 * rendered.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.rensatro.tklive.activity.web.CommonWebActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings, reached from Mine: each entry shows its name, and the user agreement opens as a web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsJobsTest {

    @Test
    public void settingsShowTheirEntriesAndOpenTheUserAgreement() {
        // Settings is the activity that R.id.flSz on Mine starts, and every later lookup reads its
        // views from it.
        Activity settings = Accounts.openFromMine(Accounts.home("13800000044"), R.id.flSz);
        Screens.assertUsable(settings.findViewById(R.id.flLiveProtocol), settings.findViewById(R.id.flLiveProtocolYs),
                settings.findViewById(R.id.flCleanCache), settings.findViewById(R.id.tvCacheSize),
                settings.findViewById(R.id.flCheckVer), settings.findViewById(R.id.tvVersion),
                settings.findViewById(R.id.flCancel), settings.findViewById(R.id.tvLogout));
        assertTrue(Screens.texts(settings.getWindow().getDecorView())
                .containsAll(List.of("用户协议", "隐私政策", "清除缓存", "检查更新", "注销账号", "退出登录")));

        // The tap is found by visible text, so it fails if the title changes, and the click must
        // report success.
        assertTrue(Screens.click(settings.getWindow().getDecorView(), "用户协议"));
        Activity web = AppStart.next(settings);
        // The activity itself is the failure message, which names the screen that opened instead.
        assertTrue(String.valueOf(web), web instanceof CommonWebActivity);
        WebView page = web.findViewById(R.id.viewWeb);
        Screens.assertUsable(web.findViewById(R.id.smartRefreshLayout));    // Robolectric's WebView itself takes no size
        // The shadow records the last URL passed to load the page, and nothing is fetched.
        assertEquals("https://portal.example/agreement.html", shadowOf(page).getLastLoadedUrl());
    }
}
