package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The anchor's live screen as a user reaches it: logged in, the first room opened, MQTT connected, live started. */
final class LiveScreen {
    final ActivityController<LivePusherActivity> controller;
    final LivePusherActivity live;

    private LiveScreen(ActivityController<LivePusherActivity> controller) {
        this.controller = controller;
        this.live = controller.get();
    }

    /** Logs in as {@code phone}, opens its first room (as the room list loads it) and starts the live. */
    static LiveScreen goLive(String phone) {
        AppHarness.start();
        Accounts.logIn(phone);
        // Robolectric binds no service by itself: MqttAndroidClient gets the binder of a real MqttService
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        Intent intent = new Intent(app, LivePusherActivity.class).putExtra("LiveInfo", firstRoom());
        LiveScreen screen = new LiveScreen(Robolectric.buildActivity(LivePusherActivity.class, intent).setup());
        Await.until(() -> Screens.describe(screen.live).contains("开始视频直播") && MqttManager.getInstance().isConnected());
        screen.live.findViewById(R.id.tvStartLive).performClick();
        Await.until(() -> LiveSession.isLiving);
        return screen;
    }

    /** Taps an entry of the "more" popup (btnMore). */
    void more(String entry) {
        live.findViewById(R.id.btnMore).performClick();
        AppStart.idle(300);
        assertTrue(entry, Screens.click(shadowOf(live.getApplication()).getLatestPopupWindow().getContentView(), entry));
        AppStart.idle(300);
    }

    /** The view of the fragment (a dialog's) shown under {@code tag} anywhere on the screen, once it has one. */
    View shown(String tag) {
        FragmentManager fm = live.getSupportFragmentManager();
        Await.until(() -> find(fm, tag) != null);
        AppStart.idle(300);
        return find(fm, tag).requireView();
    }

    private static Fragment find(FragmentManager fm, String tag) {
        for (Fragment f : fm.getFragments()) {
            if (tag.equals(f.getTag()) && f.getView() != null) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), tag) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Lets a smooth scroll (a tab's page) run to its end: its steps run as the screen is drawn. */
    static void settle(View view) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            AppStart.idle(50);
            root.draw(canvas);
        }
    }

    /** Leaves the screen; the MQTT disconnect completes (a later connect would wait on it). */
    void close() {
        controller.pause().stop().destroy();
        Await.until(() -> ReflectionHelpers.getField(MqttManager.getInstance(), "connectToken") == null);
    }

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
