/*
 * Starts a screen-capture live and sends the activity to the background. It then checks that the
 * floating view created by the activity's screen-capture plugin shows four usable buttons. After
 * returning to the activity, it checks that the view hides. The plugin and its view are private
 * fields, so they are read by reflection.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.view.floating.FloatingOperateView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** A screen-capture live: the floating buttons over other apps while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenCaptureJobsTest {

    @Test
    public void theFloatingButtonsShowWhileTheAppIsInTheBackground() {
        // open() returns once the start button shows and MQTT is connected; the live itself is not
        // started yet.
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800001004");
        LivePusherActivity live = controller.get();
        // The overlay permission is granted in Robolectric's settings before screen capture is
        // chosen.
        ShadowSettings.setCanDrawOverlays(true);
        live.findViewById(R.id.tvCheckerScreenLive).performClick();
        live.findViewById(R.id.tvStartLive).performClick();       // the stand-in pusher reports the capture, then the push
        Await.until(() -> LiveSession.isLiving && LiveSession.isScreenCapture);

        // Pausing and stopping without destroying matches leaving the app for the home screen.
        controller.pause().stop();                                 // home: the app goes to the background
        Object plugin = ReflectionHelpers.getField(live, "mScreenCapturePlugin");
        // operateView is read on every pass because it may be created only after the activity
        // stops.
        Await.until(() -> {
            FloatingOperateView view = ReflectionHelpers.getField(plugin, "operateView");
            return view != null && view.isShowing();
        });
        // It is read again here because the wait keeps only a boolean.
        FloatingOperateView operate = ReflectionHelpers.getField(plugin, "operateView");
        AppStart.idle(100);
        List<String> buttons = Screens.texts(operate);
        assertEquals(List.of("返回", "暂停", "评论", "镜头"), buttons);
        // The buttons are the children of the floating view's first child's first child; each is
        // checked on its own.
        ViewGroup column = (ViewGroup) ((ViewGroup) operate.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < column.getChildCount(); i++) Screens.assertUsable(column.getChildAt(i));

        controller.start().resume();                               // back to the app: the buttons go
        Await.until(() -> !operate.isShowing());
        // The activity is resumed again, so close() can pause, stop and destroy it and then wait
        // for the MQTT disconnect.
        LiveScreen.close(controller);
    }
}
