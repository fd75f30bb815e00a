/*
 * Checks the home screen after a login, on an account per test: the bottom-navigation titles and
 * the video feed, the community tab's merchant and labels, Mine's gold and member level, logout
 * from settings, and the server-expired notice. texts gathers the texts under the fragment
 * container, the area the tabs show their pages in.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.LoginActivity;
import com.rensatro.tklive.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's tabs after a login, settings logout, and the server-expiry notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabsTest {
    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.findViewById(R.id.fragmentContainer));
    }

    @Test
    public void homeShowsItsTabsAndTheVideoTabFillsTheFeed() {
        HomeActivity home = Accounts.home("13800000022", R.id.video);
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.botNav)).getMenu();
        List<String> tabs = new ArrayList<>();
        // Collects the titles in menu order; the whole list is compared, so both order and count
        // matter.
        for (int i = 0; i < menu.size(); i++) tabs.add(String.valueOf(menu.getItem(i).getTitle()));
        assertEquals(List.of("任务", "视频", "社区", "我的"), tabs);
        // The texts are joined with "|" so the feed title is searched as a substring; contains on
        // the list would need an exact element match.
        Await.until(() -> String.join("|", texts(home)).contains("短视频1：今天的好物分享"));
    }

    @Test
    public void communityTabShowsTheMerchantAndTheMaterialLabels() {
        HomeActivity home = Accounts.home("13800000023", R.id.community);
        Await.until(() -> texts(home).containsAll(List.of("华东一号店", "商品素材", "图文素材")));
        assertTrue(home.findViewById(R.id.viewMerchant).isEnabled());    // more than one merchant to pick from
    }

    @Test
    public void mineTabShowsTheGold() {
        HomeActivity home = Accounts.home("13800000024", R.id.setting);
        TextView gold = home.findViewById(R.id.tv_gold);
        Await.until(() -> "0金币".equals(gold.getText().toString()));
        assertEquals("普通会员", ((TextView) home.findViewById(R.id.tvVipName)).getText().toString());
    }

    @Test
    public void logoutInSettingsGoesBackToLogin() {
        Activity settings = Accounts.openFromMine(Accounts.home("13800000025"), R.id.flSz);
        settings.findViewById(R.id.tvLogout).performClick();
        // Logout happens only once the confirm button of the latest dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Activity next = AppStart.next(settings);
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        // After logout, the stored token must read as empty.
        assertEquals("", PrefsHelper.getPref("token", ""));
    }

    /** The stand-in's server is always expired: the video tab says so, over the feed and in a notice. */
    @Test
    public void theVideoTabShowsTheServerExpiredNotice() {
        HomeActivity home = Accounts.home("13800000026", R.id.video);
        View alert = home.findViewById(R.id.alertView);
        // The banner over the feed turns visible once the server's status arrives; its text is
        // checked only after that.
        Await.until(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("服务器已过期", ((TextView) home.findViewById(R.id.alertTvDesc)).getText().toString());
        Await.until(() -> Screens.describe(home).contains("请登录管理后台操作续费"));
        // The notice dialog is found through ShadowDialogRoot.latest, and its two descriptions and
        // button are checked.
        View notice = ShadowDialogRoot.latest();
        Screens.assertUsable(notice.findViewById(R.id.tvDesc), notice.findViewById(R.id.tvDesc2), notice.findViewById(R.id.btn));
    }
}
