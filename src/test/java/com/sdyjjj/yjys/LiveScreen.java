package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.eventbus.EventSender;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.http2.PostRequest;
import com.landalin.xlib.http2.ProgressTag;
import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.LiveRoom;
import com.rensatro.tklive.mqtt.MqttManager;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The anchor's live screen as a user reaches it: logged in, the first room opened, MQTT through a real service. */
final class LiveScreen {
    /**
     * Kept so close can take the activity through pause, stop and destroy.
     */
    final ActivityController<LivePusherActivity> controller;
    final LivePusherActivity live;

    LiveScreen(ActivityController<LivePusherActivity> controller) {
        this.controller = controller;
        this.live = controller.get();
    }

    /** Starts the app, logs the anchor in and opens the live screen of their first room, ready to start. */
    static ActivityController<LivePusherActivity> open(String phone) {
        AppHarness.start();
        Accounts.logIn(phone);
        return open(firstRoom());
    }

    /** Opens the live screen of the logged-in anchor's room, ready to start. */
    static ActivityController<LivePusherActivity> open(LiveRoom room) {
        // Robolectric binds no service by itself: MqttAndroidClient gets the binder of a real MqttService
        Application app = RuntimeEnvironment.getApplication();
        // Without a registered binder bindService never connects. MqttManager then stays
        // disconnected and the wait below never ends.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        // The screen reads its room from the "LiveInfo" extra.
        Intent intent = new Intent(app, LivePusherActivity.class).putExtra("LiveInfo", room);
        ActivityController<LivePusherActivity> controller = Robolectric.buildActivity(LivePusherActivity.class, intent).setup();
        LivePusherActivity live = controller.get();
        // Ready means the start button's text is shown and MQTT is connected. Before that,
        // starting would act on an unconnected session.
        Await.until(() -> Screens.describe(live).contains("开始视频直播") && MqttManager.getInstance().isConnected());
        return controller;
    }

    /** Logs in as {@code phone}, opens its first room and starts the live. */
    static LiveScreen goLive(String phone) {
        LiveScreen screen = new LiveScreen(open(phone));
        goLive(screen.live);
        return screen;
    }

    static void goLive(LivePusherActivity live) {
        live.findViewById(R.id.tvStartLive).performClick();     // the stand-in pusher reports 1002: startLive
        Await.until(() -> LiveSession.isLiving);
        // Lets the screen finish the changes made on start before a test taps on.
        AppStart.idle(300);
    }

    /** Taps an entry of the "more" popup (btnMore). */
    void more(String entry) {
        live.findViewById(R.id.btnMore).performClick();
        // The popup needs a moment to appear. After the tap, the entry's action needs one to run.
        AppStart.idle(300);
        // On failure the entry is named, so a missing entry is easy to see.
        assertTrue(entry, Screens.click(shadowOf(live.getApplication()).getLatestPopupWindow().getContentView(), entry));
        AppStart.idle(300);
    }

    /** The view of the fragment (a dialog's) shown under {@code tag} anywhere on the screen, once it has one. */
    View shown(String tag) {
        FragmentManager fm = live.getSupportFragmentManager();
        // Dialog fragments appear only once their transaction runs. The 300 ms let their content
        // bind.
        Await.until(() -> find(fm, tag) != null);
        AppStart.idle(300);
        return find(fm, tag).requireView();
    }

    private static Fragment find(FragmentManager fm, String tag) {
        for (Fragment f : fm.getFragments()) {
            // A fragment with the tag but no view yet is skipped. Only added fragments are
            // searched inside, since an unattached fragment's child manager throws.
            if (tag.equals(f.getTag()) && f.getView() != null) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), tag) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The window of the latest shown dialog that shows the text, once one does. */
    static View dialogShowing(String text) {
        View[] found = new View[1];
        Await.until(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Newest dialog first, so an older dialog with the same text is not taken.
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog dialog = dialogs.get(i);
                // All of the window's texts are joined so the text can be looked for in any of
                // them.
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
            found[0] = shown(root, id, RecyclerView.class);
            // The list must both hold and have bound the items. For items 3 that is a count of at
            // least 3 and a holder at position 2.
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() >= items
                    && found[0].findViewHolderForAdapterPosition(items - 1) != null;
        });
        return found[0];
    }

    /** The first view with the id and of the type under {@code view} that a user sees (shown and inside the window). */
    static <T extends View> T shown(View view, int id, Class<T> type) {
        // A view on a page beside the window has no visible rect, so it is not taken even when it
        // counts as shown.
        if (view.getId() == id && type.isInstance(view) && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), id, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the TextView with the id under {@code root}. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the screen until a text under {@code root} contains {@code text}. */
    static void waitForText(View root, String text) {
        Await.until(() -> {
            AppStart.idle(100);
            return String.join("|", Screens.texts(root)).contains(text);
        });
    }

    /** The first row the list (R.id.recyclerView) under {@code root} shows. */
    static View firstRow(View root) {
        return ((RecyclerView) root.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    /** Lets a smooth scroll (a tab's page) run to its end: its steps run as the screen is drawn. */
    static void settle(View view) {
        View root = view.getRootView();
        // The root must be laid out, since a bitmap of zero width or height cannot be made. Twenty
        // 50 ms rounds give the scroll about a second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            AppStart.idle(50);
            root.draw(canvas);
        }
    }

    /** A finger's tap at the middle of the view, through its window as a screen delivers it. */
    static void tap(View target) {
        tap(target, 0.5f);
    }

    /** A finger's tap across the middle of the view, {@code down} of its height from its top (0.5: the middle). */
    static void tap(View target, float down) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // A view at window y 100 and 40 high, with down 0.5, is tapped at y 120.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() * down;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up carry the same time, so the tap is never held long enough to count as a
            // long press.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // Sent through the root so every parent sees and may intercept it, as on a device.
            target.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static Api api() {
        return ApiClient.getInstance().createService(Api.class);
    }

    /** Leaves the screen; the MQTT disconnect completes (a later connect would wait on it). */
    void close() {
        close(controller);
    }

    static void close(ActivityController<LivePusherActivity> controller) {
        controller.pause().stop().destroy();
        // MqttManager keeps connectToken until the disconnect completes.
        Await.until(() -> ReflectionHelpers.getField(MqttManager.getInstance(), "connectToken") == null);
    }

    /** The anchor's first room, as the live-room list loads it (live/liveList-roomList over the event bus). */
    static LiveRoom firstRoom() {
        Type type = new TypeToken<ListModel<LiveRoom>>() {}.getType();
        // The code is bound to the endpoint and the list type. The receiver is registered before
        // the post so the answer is not missed.
        EventBus.registrar(EventCodes.LIVE_ROOM_LIST).setRequest(new PostRequest("live/liveList-roomList", type));
        List<EventMessage> answers = new ArrayList<>();
        EventBus.registrar(EventCodes.LIVE_ROOM_LIST).register((EventReceiver) answers::add);
        Map<String, Object> params = new HashMap<>();
        // The first page, which holds the anchor's first room.
        params.put("offset", 0);
        EventSender sender = EventBus.sender(EventCodes.LIVE_ROOM_LIST);
        sender.setValues(params, ProgressTag.EMPTY);
        sender.post();
        Await.until(() -> !answers.isEmpty());
        ListModel<LiveRoom> rooms = answers.get(0).getData(type);
        // An anchor with no room fails here, since the list has no first element.
        return rooms.getList().get(0);
    }
}
