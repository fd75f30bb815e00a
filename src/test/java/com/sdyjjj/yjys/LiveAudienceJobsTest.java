/*
 * Exercises four audience flows of the anchor's live screen, each test opening its own screen and
 * closing it at the end. Views are found by id or by shown text and checked with
 * Screens.assertUsable before they are clicked. Results are confirmed on screen and, where
 * possible, by querying the Api from LiveScreen.api() with parameters from
 * LiveSession.buildParams(). Asynchronous changes are polled with Await.until, often with
 * AppStart.idle inside the loop so that pending work runs between checks.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.model.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The anchor's audience on the live screen: a viewer's card and following them, the fans group, the gift ranking, the muted viewers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveAudienceJobsTest {

    @Test
    public void followingAViewerFromTheirCardUpdatesTheirRow() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800001003");
        LivePusherActivity live = controller.get();
        live.findViewById(R.id.viewUsers).performClick();
        View dialog = LiveScreen.dialogShowing("在线观众");
        ViewPager pages = dialog.findViewById(R.id.viewPager);
        Await.until(() -> pages.getCurrentItem() == 1);          // the dialog opens on its second page, 在线观众
        Await.until(() -> {                                       // its scroll there (Robolectric draws no frames to run it)
            AppStart.idle(50);
            pages.computeScroll();
            return pages.getScrollX() == pages.getWidth();
        });
        // The page holding the online list is reached as the parent of viewInfo, because the list,
        // the count and the anchor's own row are siblings inside it.
        View page = (View) dialog.findViewById(R.id.viewInfo).getParent();
        RecyclerView list = LiveScreen.shownList(page, R.id.recyclerView, 1);
        View mine = ((ViewGroup) page).getChildAt(((ViewGroup) page).getChildCount() - 1);     // the anchor's own row
        // The holder at adapter position 0 is the first viewer. Its name is compared with the card
        // below, and its follow button is watched after the follow.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView name = row.findViewById(R.id.tvName);
        View follow = row.findViewById(R.id.ivAdd);
        Screens.assertUsable(row.findViewById(R.id.ivAvatar), name, follow, row.findViewById(R.id.tvRank),
                page.findViewById(R.id.tvCount), mine.findViewById(R.id.tvName), mine.findViewById(R.id.tvValue));

        row.findViewById(R.id.ivAvatar).performClick();
        View card = LiveScreen.dialogShowing("粉丝");
        TextView add = card.findViewById(R.id.btnAdd);
        // The card must belong to the clicked viewer, so its name has to equal the row's name.
        assertEquals(name.getText().toString(), ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        Screens.assertUsable(add, card.findViewById(R.id.tvFans), card.findViewById(R.id.tvFansCount),
                card.findViewById(R.id.tvAttention), card.findViewById(R.id.tvZan), card.findViewById(R.id.tvID));
        add.performClick();
        // The label is polled rather than asserted at once, because it may change only after the
        // click has returned.
        Await.until(() -> "已关注".equals(add.getText().toString()));
        // the card's follow reaches the row (FOCUS_CHANGED): its "+关注" goes
        Await.until(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAdd).getVisibility() == View.GONE);
        LiveScreen.close(controller);
    }

    @Test
    public void anAnchorRenamesTheFansGroup() {
        LiveScreen screen = LiveScreen.goLive("13800000763");
        Await.until(() -> screen.live.findViewById(R.id.ivFanGroupIcon).hasOnClickListeners());   // the group has loaded
        screen.live.findViewById(R.id.ivFanGroupIcon).performClick();
        View group = screen.shown("javaClass");
        LiveScreen.waitForText(group, "观众");
        assertEquals("铁粉团", LiveScreen.text(group, R.id.tvTitle));
        // The group is expected to start as 铁粉团 with six members before the rename.
        assertEquals("粉丝团成员6人", LiveScreen.text(group, R.id.tvCount));
        View member = LiveScreen.firstRow(group);
        Screens.assertUsable(group.findViewById(R.id.tvTitle), group.findViewById(R.id.btnEdit), group.findViewById(R.id.btnHow),
                group.findViewById(R.id.tvCount), member.findViewById(R.id.tvName), member.findViewById(R.id.tvValue));

        group.findViewById(R.id.btnEdit).performClick();
        // Each idle lets the edit page and the typed text settle before anything is checked. While
        // editing, the title shows 粉丝团名称 instead of the group name.
        AppStart.idle(1000);
        EditText name = group.findViewById(R.id.et);
        assertEquals("粉丝团名称", LiveScreen.text(group, R.id.tvTitle));
        name.setText("超级铁粉团");
        AppStart.idle(1000);
        Screens.assertUsable(group.findViewById(R.id.btnBack), name, group.findViewById(R.id.btnSave));
        group.findViewById(R.id.btnSave).performClick();
        // After saving, the title goes back from the edit heading to the group name, which must
        // now be the new one.
        Await.until(() -> {
            AppStart.idle(100);
            return LiveScreen.text(group, R.id.tvTitle).equals("超级铁粉团");
        });
        AppStart.idle(1000);
        // Leaving edit mode hides the save button.
        assertEquals(View.GONE, group.findViewById(R.id.btnSave).getVisibility());
        // Reading the group back through the Api checks that the rename was stored and not only
        // shown: gang_name must hold the new name.
        assertEquals("超级铁粉团",
                LiveScreen.api().initFansGroup(LiveSession.buildParams()).blockingFirst().gang_name);
        screen.close();
    }

    @Test
    public void anAnchorReadsTheGiftRanking() {
        LiveScreen screen = LiveScreen.goLive("13800000764");
        screen.live.findViewById(R.id.tvGiftRank).performClick();
        View rank = screen.shown("javaClass");
        LiveScreen.waitForText(rank, "暂无人进榜");           // no gifts yet in this live
        // Screens.click returns whether a view with that text was found and clicked. The 总榜 tab
        // has entries even though this live has none.
        assertTrue(Screens.click(rank.findViewById(R.id.tabLayout), "总榜"));
        LiveScreen.settle(rank);
        LiveScreen.waitForText(rank, "观众");
        // The pager's second child is taken as the 总榜 page and its list's fourth child as rank 4,
        // so this relies on child order matching page and row order.
        View page = ((androidx.viewpager.widget.ViewPager) rank.findViewById(R.id.viewPager)).getChildAt(1);
        View fourth = ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(3);
        assertEquals("4", LiveScreen.text(fourth, R.id.tvRank));
        // The fourth row shows its rank as text in tvRank, while only the first row is checked for
        // its ivRank image.
        Screens.assertUsable(rank.findViewById(R.id.tabLayout), page.findViewById(R.id.tabLayout),
                fourth.findViewById(R.id.tvRank), fourth.findViewById(R.id.tvName), fourth.findViewById(R.id.tvValue),
                LiveScreen.firstRow(page).findViewById(R.id.ivRank));
        screen.close();
    }

    @Test
    public void anAnchorLiftsAMute() {
        LiveScreen screen = LiveScreen.goLive("13800000765");
        // a viewer muted from the chat earlier
        Api api = LiveScreen.api();
        // The first online viewer is muted directly through the Api with can_speak 0, so the mute
        // list has an entry before its dialog opens.
        UserInfo viewer = api.getOnlineUsers(LiveSession.buildParams()).blockingFirst().getList().get(0);
        Map<String, String> mute = LiveSession.buildParams();
        mute.put("set_user_id", viewer.getId());
        mute.put("can_speak", "0");
        assertTrue(api.setCanTalk(mute).blockingFirst().isSuccess());

        screen.more("禁言名单");
        View list = screen.shown("MuteUserListDialog");
        // Waiting for the viewer's name makes sure the list has loaded before its first row is
        // read.
        LiveScreen.waitForText(list, viewer.getName());
        View row = LiveScreen.firstRow(list);
        Screens.assertUsable(row.findViewById(R.id.tvUserName), row.findViewById(R.id.btnRelieve));
        row.findViewById(R.id.btnRelieve).performClick();
        // The lift is confirmed three ways: by the toast, then by the empty-list text, then by the
        // server's total dropping to zero.
        Await.until(() -> "已解除该用户禁言".equals(Toasts.latest()));
        LiveScreen.waitForText(list, "暂无被禁言用户");
        assertEquals(0, api.getProhibitedSpeakers(LiveSession.liveId, LiveSession.wid, 0).blockingFirst().getTotal());
        screen.close();
    }
}
