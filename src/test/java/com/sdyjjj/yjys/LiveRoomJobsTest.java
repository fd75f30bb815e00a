package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.rensatro.tklive.activity.CreateLiveRoomActivity;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The anchor's rooms: entering one, and on the live screen relaying, playbacks, the invitation ranking, link-mic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomJobsTest {
    private ActivityController<LivePusherActivity> pusher;

    /** The live-room list: its home tab is removed ("直播列表固定删除"), so the test shows the home's list fragment. */
    private static View roomList(HomeActivity home) {
        Fragment rooms = ReflectionHelpers.getField(home, "liveRoomsFragment");
        ReflectionHelpers.callInstanceMethod(home, "switchFragment", ReflectionHelpers.ClassParameter.from(Fragment.class, rooms));
        AppStart.idle(500);
        View list = rooms.requireView().findViewById(R.id.recyclerView);
        Await.until(() -> ((RecyclerView) list).getChildCount() > 0);
        return list;
    }

    /** The live screen of the anchor's first room, connected to the broker. */
    private LivePusherActivity openLiveScreen(LiveRoom room) {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        pusher = Robolectric.buildActivity(LivePusherActivity.class, new Intent(app, LivePusherActivity.class).putExtra("LiveInfo", room)).setup();
        LivePusherActivity live = pusher.get();
        Await.until(() -> Screens.describe(live).contains("开始视频直播") && MqttManager.getInstance().isConnected());
        return live;
    }

    /** The anchor's first room, as the live-room list loads it (live/liveList-roomList over the event bus). */
    private static LiveRoom firstRoom(String phone) {
        AppHarness.start();
        Accounts.logIn(phone);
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
        return answers.get(0).<ListModel<LiveRoom>>getData(type).getList().get(0);
    }

    private static void moreMenu(LivePusherActivity live, String item) {
        live.findViewById(R.id.btnMore).performClick();
        AppStart.idle(300);
        assertTrue(Screens.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item));
        AppStart.idle(500);
    }

    /** The first view with the id that a user sees (shown and inside the window). */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** The dialog on show whose texts include {@code text}. */
    private static View dialogShowing(String text) {
        View[] found = new View[1];
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains(text)) found[0] = d.getWindow().getDecorView();
            return found[0] != null;
        });
        return found[0];
    }

    @After
    public void closeLiveScreen() {
        if (pusher == null) return;
        pusher.pause().stop().destroy();
        Await.until(() -> ReflectionHelpers.getField(MqttManager.getInstance(), "connectToken") == null);
    }

    @Test
    public void enteringARoomKeepsItAndTakesTheMerchantPicked() {
        HomeActivity home = Accounts.home("13800000131");
        View list = roomList(home);
        View row = ((RecyclerView) list).getChildAt(0);
        Screens.assertUsable(row.findViewById(R.id.tvTitle), row.findViewById(R.id.tvPlatform), row.findViewById(R.id.tvStartLive));
        row.findViewById(R.id.tvStartLive).performClick();
        Activity certification = Await.next(home);           // the first live needs the real-name certification
        ((EditText) certification.findViewById(R.id.etName)).setText("张三");
        ((EditText) certification.findViewById(R.id.etIdNum)).setText("11010519491231002X");
        certification.findViewById(R.id.tvCertificate).performClick();
        View startLive = certification.findViewById(R.id.tvStartLive);
        Await.until(startLive::isShown);
        startLive.performClick();
        Activity settings = Await.next(certification);
        assertTrue(String.valueOf(settings), settings instanceof CreateLiveRoomActivity);
        View merchant = settings.findViewById(R.id.llSelectMerchant);
        Screens.assertUsable(merchant, settings.findViewById(R.id.etTitle), settings.findViewById(R.id.tvCreateLive));
        merchant.performClick();
        Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
        Activity merchants = Await.next(settings);
        View choices = merchants.findViewById(R.id.recyclerView);
        Await.until(() -> Screens.click(choices, "华东二号店"));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(merchants).getResultIntent());
        assertEquals("华东二号店", ((TextView) settings.findViewById(R.id.tvSelectedMerchant)).getText().toString());
        settings.findViewById(R.id.tvCreateLive).performClick();
        Await.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LivePusherActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Fragment rooms = ReflectionHelpers.getField(home, "liveRoomsFragment");
        ReflectionHelpers.callInstanceMethod(rooms, "refreshList");
        Await.until(() -> Screens.texts(list).contains("华东二号店"));
        assertEquals(1, ((RecyclerView) list).getChildCount());    // the room entered, no new one
    }

    @Test
    public void aRelayedRoomPlaysOnTheLiveScreen() {
        LivePusherActivity live = openLiveScreen(firstRoom("13800000132"));
        live.findViewById(R.id.tvCheckerBroadcast).performClick();
        Activity relay = Await.next(live);
        RecyclerView rooms = relay.findViewById(R.id.recyclerView);
        Await.until(() -> rooms.getChildCount() > 1);
        View row = rooms.getChildAt(0);
        Screens.assertUsable(row.findViewById(R.id.tvTitle), row.findViewById(R.id.tvName), row.findViewById(R.id.btn));
        row.findViewById(R.id.btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Await.until(() -> Screens.describe(live).contains("playing http://"));
        assertTrue(Screens.describe(live), Screens.describe(live).contains(".flv"));
        assertEquals("停止", ((TextView) rooms.getChildAt(0).findViewById(R.id.btn)).getText().toString());
    }

    @Test
    public void thePlaybackListShowsAnEarlierLive() throws InterruptedException {
        LiveRoom room = firstRoom("13800000133");
        Api api = ApiClient.getInstance().createService(Api.class);
        Map<String, String> params = new HashMap<>();
        params.put("live_id", room.getId());
        params.put("wid", room.getWid());
        api.startLive(params).blockingFirst();
        Thread.sleep(1100);
        api.stopLive(params).blockingFirst();
        LivePusherActivity live = openLiveScreen(room);
        moreMenu(live, "直播回放");
        Activity playbacks = Await.next(live);
        RecyclerView list = playbacks.findViewById(R.id.recyclerView);
        Await.until(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tvDuration) != null);
        View row = list.getChildAt(0);
        TextView duration = row.findViewById(R.id.tvDuration);
        Screens.assertUsable(row.findViewById(R.id.tvTitle), duration, row.findViewById(R.id.tvTag), row.findViewById(R.id.tvInfo));
        assertTrue(duration.getText().toString(), duration.getText().toString().matches("时长: 00:0[1-3]"));   // 1-3 s live
        row.performClick();
        Activity detail = Await.next(playbacks);
        Screens.assertUsable(detail.findViewById(R.id.etTitle), detail.findViewById(R.id.tvTitleSetShow),
                detail.findViewById(R.id.tvType), detail.findViewById(R.id.btnSave), detail.findViewById(R.id.btnDel));
    }

    @Test
    public void theInvitationRankingShowsTheTotalList() {
        LivePusherActivity live = openLiveScreen(firstRoom("13800000134"));
        live.findViewById(R.id.tvInvitationRank).performClick();
        AppStart.idle(1000);
        View dialog = dialogShowing("邀约PK榜");
        Await.until(() -> Screens.texts(dialog).contains("总贡献"));
        RecyclerView ranks = (RecyclerView) shown(dialog, R.id.recyclerView);
        Await.until(() -> ranks.getChildCount() > 0);
        View first = ranks.getChildAt(0);
        Screens.assertUsable(first.findViewById(R.id.tvName), first.findViewById(R.id.tvInvitationInfo),
                shown(dialog, R.id.tvRankType), shown(dialog, R.id.btnInvite));
        assertFalse(Screens.texts(dialog).contains("暂无邀约"));
    }

    @Test
    public void theLinkMicListNamesTheRoomsNotLinked() {
        LivePusherActivity live = openLiveScreen(firstRoom("13800000135"));
        moreMenu(live, "联盟连线");
        View dialog = dialogShowing("多人联盟连线");
        RecyclerView anchors = dialog.findViewById(R.id.recyclerView);
        Await.until(() -> anchors.getChildCount() > 0);
        View first = anchors.getChildAt(0);
        Screens.assertUsable(first.findViewById(R.id.tvUserName), first.findViewById(R.id.tvRoomName), first.findViewById(R.id.btnInvite));
        assertEquals("小雨的直播间", ((TextView) first.findViewById(R.id.tvRoomName)).getText().toString());
        assertFalse(Screens.texts(dialog).toString(), Screens.texts(dialog).toString().contains("人连线中"));
    }
}
