package com.sdyjjj.yjys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.landalin.xlib.XLib;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.EventCodes;
import com.landalin.xlib.http.ApiClient;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The anchor's live screen on the first of their rooms, opened as LiveJobsTest opens it (the MQTT service bound). */
final class Pusher {
    private Pusher() {
    }

    static ActivityController<LivePusherActivity> open(String phone) {
        AppHarness.start();
        // a new process: no screen of an earlier start counts as shown
        ReflectionHelpers.setField(XLib.getInstance(), "started", 0);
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

    static void goLive(LivePusherActivity live) {
        live.findViewById(R.id.tvStartLive).performClick();     // the stand-in pusher reports 1002: startLive
        Await.until(() -> LiveSession.isLiving);
    }

    /** Leaves the screen and waits for the MQTT disconnect to complete (a later connect would wait on it). */
    static void close(ActivityController<LivePusherActivity> controller) {
        controller.pause().stop().destroy();
        Await.until(() -> ReflectionHelpers.getField(MqttManager.getInstance(), "connectToken") == null);
    }

    static Api api() {
        return ApiClient.getInstance().createService(Api.class);
    }

    /** The window of the latest shown dialog that shows the text, once one does. */
    static View dialogShowing(String text) {
        View[] found = new View[1];
        Await.until(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog dialog = dialogs.get(i);
                if (dialog.isShowing() && String.join("|", Screens.texts(dialog.getWindow().getDecorView())).contains(text)) {
                    found[0] = dialog.getWindow().getDecorView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The list with that id a user sees in the view (not one on a page beside it), once it has the items. */
    static RecyclerView shownList(View root, int id, int items) {
        RecyclerView[] found = new RecyclerView[1];
        Await.until(() -> {
            AppStart.idle(50);
            found[0] = findShown(root, id);
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() >= items
                    && found[0].findViewHolderForAdapterPosition(items - 1) != null;
        });
        return found[0];
    }

    private static RecyclerView findShown(View view, int id) {
        if (view.getId() == id && view instanceof RecyclerView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
