/*
 * Follows an anchor from the home screen through going live and ending the live to the live-end
 * screen. The end screen's hide button toggles the playback's visibility. Each toggle is checked
 * in the button's label and through the Api's playback list, read with the live id, wid and offset
 * 0 captured while live. The back button is then expected to start home with CLEAR_TOP. clearTop
 * replays what Android does with that intent, so the test can check that the home's bottom tabs
 * match those it had before.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.LiveEndActivity;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.Playback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live-end screen: its figures, hiding (then showing) the live's playback, and back to the home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveEndJobsTest {

    @Test
    public void hidingThePlaybackAtLiveEndHidesItInThePlaybackList() throws Exception {
        HomeActivity home = Accounts.home("13800001005");          // the anchor starts from home, with the tabs of their login
        // The tab texts are saved before the live so they can be compared after returning home.
        String tabs = Screens.texts(home.findViewById(R.id.botNav)).toString();
        ActivityController<LivePusherActivity> controller = LiveScreen.open(LiveScreen.firstRoom());
        LivePusherActivity live = controller.get();
        LiveScreen.goLive(live);
        // The query parameters are captured while the live runs, so they keep naming this live
        // after it ends.
        Map<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("offset", "0");
        // Back opens a confirmation dialog instead of leaving, and its cancel button is the one
        // that ends the live.
        live.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();   // 结束
        // Await.next yields the activity started by the live screen, which must be the live-end
        // screen.
        Activity end = Await.next(live);
        assertTrue(String.valueOf(end), end instanceof LiveEndActivity);
        TextView hide = end.findViewById(R.id.btnHide);
        Screens.assertUsable(end.findViewById(R.id.tvInfo), end.findViewById(R.id.tvLiveDuration), end.findViewById(R.id.tv1),
                end.findViewById(R.id.tvAddAttention), end.findViewById(R.id.tvNumber), hide,
                end.findViewById(R.id.btnCheckInfo), end.findViewById(R.id.btnBack));
        String shown = Screens.texts(end.getWindow().getDecorView()).toString();
        for (String label : List.of("观看人数", "新增关注", "礼物收益(元)", "新增订单")) assertTrue(shown, shown.contains(label));

        // The first playback in the list is taken as this live's, and it starts visible with show
        // 1.
        assertEquals(1, LiveScreen.api().getPlaybacks(params).blockingFirst().getList().get(0).getShow());
        hide.performClick();
        // Once hidden, the label offers 显示回放视频, and tvOrderValue must be usable in that state.
        Await.until(() -> "显示回放视频".equals(hide.getText().toString()));
        Screens.assertUsable(end.findViewById(R.id.tvOrderValue));
        Playback playback = LiveScreen.api().getPlaybacks(params).blockingFirst().getList().get(0);
        assertEquals(0, playback.getShow());

        hide.performClick();
        Await.until(() -> "隐藏回放视频".equals(hide.getText().toString()));
        // Showing the playback again hides tvOrderValue and offers 隐藏回放视频 once more.
        assertEquals(View.GONE, end.findViewById(R.id.tvOrderValue).getVisibility());
        assertEquals(1, LiveScreen.api().getPlaybacks(params).blockingFirst().getList().get(0).getShow());
        LiveScreen.close(controller);

        // 返回首页 goes back to that home (CLEAR_TOP, 清空栈), with its tabs
        end.findViewById(R.id.btnBack).performClick();
        // The back button finishes the end screen itself and leaves the home start as its next
        // started intent.
        assertTrue(end.isFinishing());
        Activity back = clearTop(end, home);
        assertEquals(tabs, Screens.texts(back.findViewById(R.id.botNav)).toString());
        assertTrue(tabs, tabs.contains("社区"));
    }

    /** What Android does with a CLEAR_TOP start of the activity below: it gets the intent, unless it is declared standard (then it is made anew). */
    private static Activity clearTop(Activity from, Activity below) throws Exception {
        // The intent must target the given activity's class and carry CLEAR_TOP, or it does not
        // describe a return to that activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(below.getClass().getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A standard launch mode without SINGLE_TOP means the existing instance is finished and a
        // new one is created from the intent, built here with Robolectric.
        if (below.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_MULTIPLE
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            below.finish();
            return Robolectric.buildActivity(below.getClass(), intent).setup().get();
        }
        // In any other case the existing instance receives the intent through onNewIntent and is
        // returned as it is.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(below, intent);
        return below;
    }
}
