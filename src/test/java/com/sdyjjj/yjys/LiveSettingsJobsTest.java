/*
 * Runs two live-screen scenarios under Robolectric through LiveScreen, each on its own logged-in
 * account that goes live first. One opens the settings screen from the "more" popup, checks its
 * texts and views, switches the definition in a dialog and checks both the label and the stored
 * preference. The other waits until the flux mask covers the live screen. Each test ends with
 * close(), which destroys the activity and waits for the MQTT disconnect to finish.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.rensatro.tklive.activity.LiveSettingActivity;
import com.rensatro.tklive.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live screen's settings and flux: what they show, a change of definition reaching the pusher, the flux running out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveSettingsJobsTest {

    @Test
    public void anAnchorSwitchesTheDefinitionAndSeesTheFluxLeft() {
        // goLive returns only once LiveSession.isLiving is true, so the top bar's flux can load
        // while pushing.
        LiveScreen screen = LiveScreen.goLive("13800000766");
        // the flux left has loaded (the top bar shows it)
        Await.until(() -> ((TextView) screen.live.findViewById(R.id.tvFluxLeft)).getText().toString().startsWith("流量"));
        // more() fails the test unless the popup has a visible, clickable entry with this text.
        screen.more("设置");
        // The settings screen must be the activity that follows the live screen; passing it to
        // String.valueOf puts its class in the failure message.
        Activity settings = Await.next(screen.live);
        assertTrue(String.valueOf(settings), settings instanceof LiveSettingActivity);
        TextView definition = settings.findViewById(R.id.tvDefinition);
        TextView flux = settings.findViewById(R.id.tvLeftFlux);
        // Before any change, the settings screen shows "标清".
        assertEquals("标清", definition.getText().toString());
        assertTrue(flux.getText().toString(), flux.getText().toString().endsWith("G"));
        assertEquals("可在微信直播间功能菜单-充流量入口进行流量充值",
                ((TextView) settings.findViewById(R.id.tvLeftFluxTip)).getText().toString());
        // assertUsable checks every view before failing, so one failure lists each view that is
        // hidden, too small, outside the window or shows cut text.
        Screens.assertUsable(settings.findViewById(R.id.tvVisitorMsg), settings.findViewById(R.id.switchVisitorMsg),
                settings.findViewById(R.id.tvAdminMsg), settings.findViewById(R.id.switchAdminMsg),
                settings.findViewById(R.id.viewDefinition), definition, settings.findViewById(R.id.viewMsgListSize),
                settings.findViewById(R.id.tvMsgListSize), flux, settings.findViewById(R.id.tvLeftFluxTip),
                settings.findViewById(R.id.viewBroadcast), settings.findViewById(R.id.tvBroadcastName));

        // The tap opens a dialog, and the next idle lets it show before its decor view is
        // searched.
        settings.findViewById(R.id.viewDefinition).performClick();
        AppStart.idle(500);
        // Screens.click walks up from the matching text to the nearest clickable parent, so the
        // tap lands on the whole row.
        assertTrue(Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高清"));
        AppStart.idle(500);
        assertEquals("高清", definition.getText().toString());
        assertEquals("切换成功", Toasts.latest());
        // If the key were missing, the default of 1 would come back and fail; choosing "高清" must
        // store 0.
        assertEquals(Integer.valueOf(0), PrefsHelper.getPref("live_definition", 1));
        screen.close();
    }

    /** The stand-in's anchor 13800000003 has flux for a few seconds of live: then the room is told to recharge. */
    @Test
    public void theLiveStopsBehindAMaskWhenTheFluxRunsOut() {
        // This account's flux lasts only a few seconds of live.
        LiveScreen screen = LiveScreen.goLive("13800000003");
        View mask = screen.live.findViewById(R.id.llFluxMask);
        // The mask is hidden right after going live, so its becoming VISIBLE later comes from the
        // flux running out.
        assertEquals(View.GONE, mask.getVisibility());
        // Each pass idles the looper for 100 ms so the screen's timed and posted work can run.
        Await.until(() -> {
            AppStart.idle(100);
            return mask.getVisibility() == View.VISIBLE;
        });
        TextView tips = screen.live.findViewById(R.id.tvFluxChargeTips);
        assertEquals("可在微信直播间功能菜单-充流量入口进行流量充值", tips.getText().toString());
        Screens.assertUsable(mask, tips);
        screen.close();
    }
}
