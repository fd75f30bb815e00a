/*
 * Exercises reward flows on the home tabs, each test on its own account opened at a given tab.
 * firstItem waits until a recycler view has laid out a child and returns it. The task-centre and
 * Mine tests tap a rewarded-video slot, then wait for the reward toast and the updated label,
 * balance or count. The feed test opens the author's QR dialog from the first video and checks its
 * text and the video's product.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.ad.AdManager;
import com.rensatro.tklive.dialog.AddWxDialog;
import com.rensatro.tklive.fragment.VideoFragment;
import com.rensatro.tklive.util.BUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rewards on the home tabs: the ad between tabs, the task centre's and Mine's rewarded videos, the feed's author QR and product. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeRewardsJobsTest {
    /**
     * Returns child 0, the first row on screen, which is adapter position 0 only while the list
     * has not been scrolled.
     */
    private static View firstItem(View list) {
        Await.until(() -> ((RecyclerView) list).getChildCount() > 0);
        return ((RecyclerView) list).getChildAt(0);
    }

    @Test
    public void aTaskCentreVideoSlotRewardsGold() {
        // Shifted before home opens, so the ad check made on the way to the task tab already sees
        // the earlier start time.
        AdManager.instance.setStartTime(AdManager.instance.getStartTime() - 120_000);    // the app started two minutes ago
        HomeActivity home = Accounts.home("13800000121", R.id.task);
        // The between-tabs ad counter under the key ad_inter must reach exactly 1.
        Await.until(() -> BUtils.INSTANCE.getCount("ad_inter") == 1);    // the ad between the tabs shown on the way
        View mask = home.findViewById(R.id.mask);
        View slot = firstItem(mask.findViewById(R.id.recyclerView));
        TextView label = slot.findViewById(R.id.tv_title);
        Screens.assertUsable(label);
        assertEquals("领10金币", label.getText().toString());
        slot.performClick();            // the stand-in ad plays at once and reports the reward
        Await.until(() -> "恭喜完成任务, 获得10金币".equals(Toasts.latest()));
        // The slot is fetched again because the list rebinds after the reward; its label becomes
        // 已领.
        assertEquals("已领", ((TextView) firstItem(mask.findViewById(R.id.recyclerView)).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void minesRewardedVideoAddsGold() {
        HomeActivity home = Accounts.home("13800000122", R.id.setting);
        TextView gold = home.findViewById(R.id.tv_gold);
        // Waiting for a starting balance of 0 shows that the later 10 comes from this one reward.
        Await.until(() -> "0金币".equals(gold.getText().toString()));
        View slot = firstItem(home.findViewById(R.id.mrfl).findViewById(R.id.recyclerView));
        Screens.assertUsable(slot.findViewById(R.id.tv_title), home.findViewById(R.id.tvGot), home.findViewById(R.id.tvGetting));
        slot.performClick();
        Await.until(() -> "恭喜完成任务, 获得10金币".equals(Toasts.latest()));
        Await.until(() -> "10金币".equals(gold.getText().toString()));
        // tvGot counts claimed slots, so it reads 1 after one reward.
        assertEquals("1", ((TextView) home.findViewById(R.id.tvGot)).getText().toString());
    }

    @Test
    public void aFeedVideoShowsItsAuthorsWeChatQrAndItsProduct() {
        HomeActivity home = Accounts.home("13800000123", R.id.video);
        // VideoFragment is looked up by its class name, the tag it was added under.
        Fragment videos = home.getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getName());
        View feed = videos.requireView().findViewById(R.id.recyclerView);
        Await.until(() -> Screens.texts(feed).contains("加微信"));
        home.findViewById(R.id.alertBtn).performClick();       // "知道了" on the server-expired notice over the feed
        View video = firstItem(feed);
        TextView product = video.findViewById(R.id.product_title);
        Screens.assertUsable(video.findViewById(R.id.tvWx), product, video.findViewById(R.id.tvNickname));
        assertEquals("自营好物2号", product.getText().toString());
        video.findViewById(R.id.tvWx).performClick();
        AppStart.idle(500);
        // The QR dialog sits in the video fragment's child manager under the tag "javaClass"; the
        // 500 ms idle lets that transaction commit first.
        View qr = ((AddWxDialog) videos.getChildFragmentManager().findFragmentByTag("javaClass")).requireView();
        TextView desc = qr.findViewById(R.id.tvDesc);
        assertEquals("扫码添加阿杰的微信", desc.getText().toString());
        Screens.assertUsable(qr.findViewById(R.id.img), desc, qr.findViewById(R.id.btnOk));
    }
}
