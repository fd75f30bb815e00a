package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.LiveEndActivity;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.LiveRoom;
import com.rensatro.tklive.mqtt.MqttManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The anchor's live screen: init, MQTT, start, chat through the broker, end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveJobsTest {

    /** The anchor's first room, as the live-room list loads it (live/liveList-roomList over the event bus). */
    static LiveRoom firstRoom() {
        Type type = new TypeToken<ListModel<LiveRoom>>() {}.getType();
        EventBus.registrar(EventCodes.LIVE_ROOM_LIST).setRequest(new PostRequest("live/liveList-roomList", type));
        List<EventMessage> answers = new ArrayList<>();
        EventBus.registrar(EventCodes.LIVE_ROOM_LIST).register((EventReceiver) answers::add);
        Map<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        EventSender sender = EventBus.sender(EventCodes.LIVE_ROOM_LIST);
        sender.setValues(params, ProgressTag.EMPTY);
        sender.post();
        Await.until(() -> !answers.isEmpty());
        ListModel<LiveRoom> rooms = answers.get(0).getData(type);
        return rooms.getList().get(0);
    }

    @Test
    public void anAnchorGoesLiveChatsAndEndsTheLive() {
        AppHarness.start();
        Accounts.logIn("13800000031");
        // Robolectric binds no service by itself: MqttAndroidClient gets the binder of a real MqttService
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));

        Intent intent = new Intent(app, LivePusherActivity.class).putExtra("LiveInfo", firstRoom());
        ActivityController<LivePusherActivity> controller = Robolectric.buildActivity(LivePusherActivity.class, intent).setup();
        LivePusherActivity live = controller.get();
        Await.until(() -> Screens.describe(live).contains("开始视频直播") && MqttManager.getInstance().isConnected());

        live.findViewById(R.id.tvStartLive).performClick();     // the stand-in pusher reports 1002: startLive
        Await.until(() -> LiveSession.isLiving);

        live.findViewById(R.id.btnMore).performClick();
        AppStart.idle(300);
        assertTrue(Screens.click(shadowOf(app).getLatestPopupWindow().getContentView(), "评论"));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_message)).setText("大家好，开播啦");
        AppStart.idle(100);
        Screens.assertUsable(input.findViewById(R.id.et_message), input.findViewById(R.id.bt_send));
        input.findViewById(R.id.bt_send).performClick();
        // the line comes back only through the broker (the send answers with a toast)
        Await.until(() -> {
            AppStart.idle(100);
            return Screens.describe(live).contains("主播0031: 大家好，开播啦");
        });

        live.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();   // 结束
        Activity end = Await.next(live);
        assertTrue(String.valueOf(end), end instanceof LiveEndActivity);
        assertTrue(Screens.describe(end), Screens.describe(end).contains("直播时长: 00:00:"));
        controller.pause().stop().destroy();
        // the disconnect completes (a later connect would wait on it)
        Await.until(() -> ReflectionHelpers.getField(MqttManager.getInstance(), "connectToken") == null);
    }
}
