/*
 * Runs one anchor session end to end. The test starts the live, waits for LiveSession.isLiving and
 * posts a chat line through the 评论 entry of the more popup. It then ends the live. The chat line
 * is waited for in the live screen's description rather than assumed after sending. Ending goes
 * through back, a confirmation dialog and the live-end screen.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.rensatro.tklive.activity.LiveEndActivity;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The anchor's live screen: init, MQTT, start, chat through the broker, end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveJobsTest {

    @Test
    public void anAnchorGoesLiveChatsAndEndsTheLive() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000031");
        LivePusherActivity live = controller.get();
        Application app = RuntimeEnvironment.getApplication();

        live.findViewById(R.id.tvStartLive).performClick();     // the stand-in pusher reports 1002: startLive
        // Later steps need the live running, so the test waits for the session flag before going
        // on.
        Await.until(() -> LiveSession.isLiving);

        live.findViewById(R.id.btnMore).performClick();
        AppStart.idle(300);
        // Comments are entered from the more popup, whose 评论 entry opens the input dialog.
        assertTrue(Screens.click(shadowOf(app).getLatestPopupWindow().getContentView(), "评论"));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_message)).setText("大家好，开播啦");
        // The idle lets queued work run after typing, before the input and send button are
        // checked.
        AppStart.idle(100);
        Screens.assertUsable(input.findViewById(R.id.et_message), input.findViewById(R.id.bt_send));
        input.findViewById(R.id.bt_send).performClick();
        // the line comes back only through the broker (the send answers with a toast)
        Await.until(() -> {
            AppStart.idle(100);
            // The expected line is the sender's display name, a colon and the message. Polling
            // with idles gives the round trip time to arrive.
            return Screens.describe(live).contains("主播0031: 大家好，开播啦");
        });

        live.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();   // 结束
        Activity end = Await.next(live);
        assertTrue(String.valueOf(end), end instanceof LiveEndActivity);
        // The duration prefix 00:00: holds only while the live has lasted under a minute.
        assertTrue(Screens.describe(end), Screens.describe(end).contains("直播时长: 00:00:"));
        LiveScreen.close(controller);
    }
}
