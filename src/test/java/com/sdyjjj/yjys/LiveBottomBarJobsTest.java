/*
 * Checks the live screen's bottom bar in two states. Before going live, the relay type should
 * start the broadcast-setting activity. After going live, the more button opens a popup whose
 * entries are each checked and whose 直播回放 entry starts the playback activity. Started activities
 * are not run: their intents are read back from the live activity's shadow and matched by class
 * name.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.rensatro.tklive.activity.PlaybackActivity;
import com.rensatro.tklive.activity.SetBroadcastActivity;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The live screen's bottom bar: the live types before the live, the "more" menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveBottomBarJobsTest {

    @Test
    public void beforeGoingLiveAnAnchorChoosesToRelayAnotherRoom() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000081");
        LivePusherActivity live = controller.get();
        // All live types and bar buttons must be usable before the live starts.
        Screens.assertUsable(live.findViewById(R.id.tvCheckerVideoLive), live.findViewById(R.id.tvCheckerScreenLive),
                live.findViewById(R.id.tvCheckerBroadcast), live.findViewById(R.id.tvStartLive), live.findViewById(R.id.tvInfoTip),
                live.findViewById(R.id.btnCommodity), live.findViewById(R.id.btnBeauty), live.findViewById(R.id.btnMotion),
                live.findViewById(R.id.btnMusic), live.findViewById(R.id.btnMore));

        live.findViewById(R.id.tvCheckerBroadcast).performClick();     // 转播
        // getNextStartedActivity returns the intent the click produced, and only its target class
        // is compared, not its extras.
        Intent relay = shadowOf(live).getNextStartedActivity();
        assertEquals(SetBroadcastActivity.class.getName(), relay.getComponent().getClassName());
        LiveScreen.close(controller);
    }

    @Test
    public void theMoreMenuShowsEachOfItsEntriesAndOpensThePlaybacks() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000082");
        LivePusherActivity live = controller.get();
        LiveScreen.goLive(live);
        live.findViewById(R.id.btnMore).performClick();
        AppStart.idle(300);
        // The menu is a PopupWindow, not a dialog, so it is fetched from the application's shadow
        // after a short idle lets it show.
        ViewGroup entries = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerView);
        // More than ten entries is only a lower bound: the menu may grow, but a menu that fails to
        // fill is caught.
        assertTrue(entries.getChildCount() > 10);
        for (int i = 0; i < entries.getChildCount(); i++) Screens.assertUsable(entries.getChildAt(i));

        // The click must hit an entry whose text is 直播回放, and it should start the playback list.
        assertTrue(Screens.click(entries, "直播回放"));
        Intent playbacks = shadowOf(live).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playbacks.getComponent().getClassName());
        LiveScreen.close(controller);
    }
}
