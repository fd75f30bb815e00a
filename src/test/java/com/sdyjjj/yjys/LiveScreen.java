package com.sdyjjj.yjys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.EventCodes;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The anchor's live screen as the live-room list opens it: the anchor's first room, MQTT through a real service. */
final class LiveScreen {
    private LiveScreen() {
    }

    /** Starts the app, logs the anchor in and opens the live screen of their first room, ready to start. */
    static ActivityController<LivePusherActivity> open(String phone) {
        AppHarness.start();
        Accounts.logIn(phone);
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        Intent intent = new Intent(app, LivePusherActivity.class).putExtra("LiveInfo", firstRoom());
        ActivityController<LivePusherActivity> controller = Robolectric.buildActivity(LivePusherActivity.class, intent).setup();
        LivePusherActivity live = controller.get();
        Await.until(() -> Screens.describe(live).contains("开始视频直播") && MqttManager.getInstance().isConnected());
        return controller;
    }

    static void goLive(LivePusherActivity live) {
        live.findViewById(R.id.tvStartLive).performClick();
        Await.until(() -> LiveSession.isLiving);
        AppStart.idle(300);
    }

    /** Closes the screen; the MQTT disconnect completes (a later connect would wait on it). */
    static void close(ActivityController<LivePusherActivity> controller) {
        controller.pause().stop().destroy();
        Await.until(() -> ReflectionHelpers.getField(MqttManager.getInstance(), "connectToken") == null);
    }

    /** A finger's tap at the middle of the view, through its window as a screen delivers it. */
    static void tap(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            target.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The anchor's first room, as the live-room list loads it (live/liveList-roomList over the event bus). */
    private static LiveRoom firstRoom() {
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
}
