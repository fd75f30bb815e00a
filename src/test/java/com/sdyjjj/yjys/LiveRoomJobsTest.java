/*
 * Robolectric tests of an anchor's rooms. They cover starting a live from the room list, through
 * real-name certification and a merchant pick, and, on the live screen, relays, playbacks, the
 * invitation ranking and link-mic. Tests that open the live screen keep it in screen, and the
 * @After method closes it whether or not the test passed. The link-mic test also keeps a second
 * anchor in other, whose live is stopped there too. The playback tests first run a short live
 * through the API with roomAfterALive, then open the list from the live screen's 更多 through
 * playbacks(). Private app state that no view exposes is read or driven with ReflectionHelpers.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.activity.CreateLiveRoomActivity;
import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.model.LiveRoom;
import com.rensatro.tklive.model.Playback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The anchor's rooms: entering one, and on the live screen relaying, playbacks, the invitation ranking, link-mic and who joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomJobsTest {
    /**
     * Set only by tests that open the live screen; it stays null in the room-list test, so
     * closeLiveScreen skips it.
     */
    private LiveScreen screen;
    /**
     * Set only by the link-mic test.
     */
    private OtherAnchor other;

    /** The live-room list: its home tab is removed ("直播列表固定删除"), so the test shows the home's list fragment. */
    private static View roomList(HomeActivity home) {
        Fragment rooms = ReflectionHelpers.getField(home, "liveRoomsFragment");
        // switchFragment is private. ClassParameter names its Fragment parameter type so the
        // reflective lookup finds the method.
        ReflectionHelpers.callInstanceMethod(home, "switchFragment", ReflectionHelpers.ClassParameter.from(Fragment.class, rooms));
        AppStart.idle(500);
        // requireView throws if the fragment has no view yet, which the 500 ms idle before it is
        // meant to prevent.
        View list = rooms.requireView().findViewById(R.id.recyclerView);
        Await.until(() -> ((RecyclerView) list).getChildCount() > 0);
        return list;
    }

    private static Map<String, String> roomParams(LiveRoom room) {
        // A fresh mutable map per call, since callers add offset, id, title and more to it.
        Map<String, String> params = new HashMap<>();
        params.put("live_id", room.getId());
        params.put("wid", room.getWid());
        return params;
    }

    /** The phone's first room, after a live of {@code ms} on it: the room has a playback. */
    private static LiveRoom roomAfterALive(String phone, long ms) throws InterruptedException {
        AppHarness.start();
        Accounts.logIn(phone);
        LiveRoom room = LiveScreen.firstRoom();
        LiveScreen.api().startLive(roomParams(room)).blockingFirst();
        // Thread.sleep blocks for real time, unlike the idle calls elsewhere. With 1100 ms the
        // playback's duration reads 1 to 3 seconds; with 0 the live stops at once but still leaves
        // a playback.
        Thread.sleep(ms);
        LiveScreen.api().stopLive(roomParams(room)).blockingFirst();
        return room;
    }

    /** The room's playback list, opened from the live screen's 更多, once it shows a playback. */
    private Activity playbacks(LiveRoom room) {
        // Assigned to the field so closeLiveScreen closes this live screen after the test.
        screen = new LiveScreen(LiveScreen.open(room));
        screen.more("直播回放");
        Activity playbacks = Await.next(screen.live);
        RecyclerView list = playbacks.findViewById(R.id.recyclerView);
        // The wait asks for a row with tvDuration, not just any child, since an empty list also
        // shows one placeholder row.
        Await.until(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tvDuration) != null);
        return playbacks;
    }

    @After
    public void closeLiveScreen() {
        if (screen != null) screen.close();
        // The other anchor's own room id is passed, ending its live and so any link it joined.
        if (other != null) other.call("live/stopLive", "live_id", other.roomId);    // the other anchor ends its live (and link)
    }

    @Test
    public void enteringARoomKeepsItAndTakesTheMerchantPicked() {
        HomeActivity home = Accounts.home("13800000131");
        View list = roomList(home);
        View row = ((RecyclerView) list).getChildAt(0);
        Screens.assertUsable(row.findViewById(R.id.tvTitle), row.findViewById(R.id.tvPlatform), row.findViewById(R.id.tvStartLive));
        row.findViewById(R.id.tvStartLive).performClick();
        // The room's start button leads to certification first; the settings screen opens only
        // from its tvStartLive once certified.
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
        // peek leaves the intent queued for Await.next to open the merchant list. A copy is kept
        // to hand the result back to settings later.
        Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
        Activity merchants = Await.next(settings);
        View choices = merchants.findViewById(R.id.recyclerView);
        // Clicking by the merchant's name is retried until the list has loaded and the click
        // lands.
        Await.until(() -> Screens.click(choices, "华东二号店"));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(merchants).getResultIntent());
        assertEquals("华东二号店", ((TextView) settings.findViewById(R.id.tvSelectedMerchant)).getText().toString());
        settings.findViewById(R.id.tvCreateLive).performClick();
        Await.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent the create button started; only its class is
        // checked, as the pusher screen is not built here.
        assertEquals(LivePusherActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Fragment rooms = ReflectionHelpers.getField(home, "liveRoomsFragment");
        // refreshList is private; calling it reloads the list so the room shows the merchant just
        // picked.
        ReflectionHelpers.callInstanceMethod(rooms, "refreshList");
        Await.until(() -> Screens.texts(list).contains("华东二号店"));
        // One row means the start reused the listed room instead of creating another.
        assertEquals(1, ((RecyclerView) list).getChildCount());    // the room entered, no new one
    }

    @Test
    public void aRelayedRoomPlaysOnTheLiveScreen() {
        screen = new LiveScreen(LiveScreen.open("13800000132"));
        LivePusherActivity live = screen.live;
        live.findViewById(R.id.tvCheckerBroadcast).performClick();
        Activity relay = Await.next(live);
        RecyclerView rooms = relay.findViewById(R.id.recyclerView);
        // At least two rooms are needed so the second can be checked as not relayed.
        Await.until(() -> rooms.getChildCount() > 1);
        View row = rooms.getChildAt(0);
        Screens.assertUsable(row.findViewById(R.id.tvTitle), row.findViewById(R.id.tvName), row.findViewById(R.id.btn));
        row.findViewById(R.id.btn).performClick();
        // The relay waits for confirmation in the dialog that the row's button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Await.until(() -> Screens.describe(live).contains("playing http://"));
        // The relayed stream is expected to be an FLV over http, both read from the live screen's
        // description.
        assertTrue(Screens.describe(live), Screens.describe(live).contains(".flv"));
        assertEquals("停止", ((TextView) rooms.getChildAt(0).findViewById(R.id.btn)).getText().toString());
        Screens.assertUsable(rooms.getChildAt(0).findViewById(R.id.tvState));      // 直播中, on the room relayed only
        // Only the relayed row shows its state; the other row's tvState is GONE.
        assertEquals(View.GONE, rooms.getChildAt(1).findViewById(R.id.tvState).getVisibility());
    }

    @Test
    public void thePlaybackListShowsAnEarlierLive() throws InterruptedException {
        Activity playbacks = playbacks(roomAfterALive("13800000133", 1100));
        View row = ((RecyclerView) playbacks.findViewById(R.id.recyclerView)).getChildAt(0);
        TextView duration = row.findViewById(R.id.tvDuration);
        Screens.assertUsable(row.findViewById(R.id.tvTitle), duration, row.findViewById(R.id.tvTag), row.findViewById(R.id.tvInfo));
        // The pattern allows 01 to 03 seconds, covering the whole seconds the server may count for
        // a 1100 ms live.
        assertTrue(duration.getText().toString(), duration.getText().toString().matches("时长: 00:0[1-3]"));   // 1-3 s live
        row.performClick();
        Activity detail = Await.next(playbacks);
        Screens.assertUsable(detail.findViewById(R.id.etTitle), detail.findViewById(R.id.tvTitleSetShow),
                detail.findViewById(R.id.tvType), detail.findViewById(R.id.btnSave), detail.findViewById(R.id.btnDel));
    }

    @Test
    public void aNewPasswordForAPlaybackIsSaved() throws InterruptedException {
        LiveRoom room = roomAfterALive("13800000139", 0);
        Api api = LiveScreen.api();
        Map<String, String> params = roomParams(room);
        params.put("offset", "0");
        // The first listed playback is the one just made by the live.
        Playback playback = api.getPlaybacks(params).blockingFirst().getList().get(0);
        params.put("id", playback.getId());                     // watched with a password already
        params.put("title", playback.getTitle());
        // Pay type 2 with code "1111" makes the playback password-protected before the screen
        // opens. The detail page then shows "加密观看" and the password field the test changes.
        params.put("pay_type", "2");
        params.put("code", "1111");
        assertTrue(api.updateRecord(params).blockingFirst().isSuccess());
        Activity playbacks = playbacks(room);
        ((RecyclerView) playbacks.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Activity detail = Await.next(playbacks);
        TextView type = detail.findViewById(R.id.tvType);
        Await.until(() -> type.getText().toString().equals("加密观看"));
        EditText password = detail.findViewById(R.id.etType);
        Screens.assertUsable(type, password, detail.findViewById(R.id.btnSave));
        password.setText("2222");
        detail.findViewById(R.id.btnSave).performClick();
        Await.until(() -> "修改成功".equals(Toasts.latest()));
    }

    @Test
    public void aRefreshAfterThePlaybacksAreDeletedShowsNoneLeft() throws InterruptedException {
        LiveRoom room = roomAfterALive("13800000138", 0);
        Activity playbacks = playbacks(room);
        RecyclerView list = playbacks.findViewById(R.id.recyclerView);
        Api api = LiveScreen.api();
        Map<String, String> params = roomParams(room);
        params.put("offset", "0");
        // Every playback is deleted through the API while the list is open, so only a refresh can
        // show the change.
        for (Playback p : api.getPlaybacks(params).blockingFirst().getList())
            api.deleteRecord(p.getId(), room.getId(), room.getWid()).blockingFirst();
        SmartRefreshLayout refresh = playbacks.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        Await.until(() -> {
            AppStart.idle(100);
            return Screens.texts(list).contains("暂无直播回放记录");
        });
        // The empty list shows one placeholder row with the "暂无直播回放记录" text.
        assertEquals(1, list.getChildCount());
        AppStart.idle(1000);                                    // the header's closing animation
        // The refresh layout must be back to RefreshState.None after the header has closed, not
        // left refreshing.
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void theInvitationRankingShowsTheTotalList() {
        screen = new LiveScreen(LiveScreen.open("13800000134"));
        screen.live.findViewById(R.id.tvInvitationRank).performClick();
        // The ranking dialog is looked for only after a 1000 ms idle following the click.
        AppStart.idle(1000);
        View dialog = LiveScreen.dialogShowing("邀约PK榜");
        Await.until(() -> Screens.texts(dialog).contains("总贡献"));
        RecyclerView ranks = LiveScreen.shown(dialog, R.id.recyclerView, RecyclerView.class);
        Await.until(() -> ranks.getChildCount() > 0);
        View first = ranks.getChildAt(0);
        Screens.assertUsable(first.findViewById(R.id.tvName), first.findViewById(R.id.tvInvitationInfo),
                LiveScreen.shown(dialog, R.id.tvRankType, View.class), LiveScreen.shown(dialog, R.id.btnInvite, View.class));
        // The empty text "暂无邀约" must not show once the total list has rows.
        assertFalse(Screens.texts(dialog).contains("暂无邀约"));
    }

    @Test
    public void theLinkMicListNamesTheRoomsNotLinked() {
        screen = new LiveScreen(LiveScreen.open("13800000135"));
        screen.more("联盟连线");
        View dialog = LiveScreen.dialogShowing("多人联盟连线");
        RecyclerView anchors = dialog.findViewById(R.id.recyclerView);
        Await.until(() -> anchors.getChildCount() > 0);
        View first = anchors.getChildAt(0);
        Screens.assertUsable(first.findViewById(R.id.tvUserName), first.findViewById(R.id.tvRoomName), first.findViewById(R.id.btnInvite));
        // The first anchor offered is the seeded room "小雨的直播间".
        assertEquals("小雨的直播间", ((TextView) first.findViewById(R.id.tvRoomName)).getText().toString());
        // "人连线中" would show if some room were already linked; none is in this test.
        assertFalse(Screens.texts(dialog).toString(), Screens.texts(dialog).toString().contains("人连线中"));
    }

    @Test
    public void anAcceptedApplicantJoinsInTheChatAndTheLinkEndsWithTheHangUp() {
        screen = LiveScreen.goLive("13800000136");
        screen.more("联盟连线");
        LiveScreen.dialogShowing("多人联盟连线").findViewById(R.id.btnPkSwitch).performClick();    // applications let in
        Object meeting = ReflectionHelpers.getField(screen.live, "mMeetingPlugin");
        // The other anchor applies only after the plugin's private linkEnabled flag reads true,
        // i.e. after the switch has taken effect.
        Await.until(() -> ReflectionHelpers.<Boolean>getField(meeting, "linkEnabled"));
        other = OtherAnchor.live("13800000137");
        // The application names the other anchor's room as video_id and this anchor's live,
        // LiveSession.liveId, as to_video_id.
        other.call("live/acc-apply", "video_id", other.roomId, "to_video_id", LiveSession.liveId);
        View applications = LiveScreen.dialogShowing("主播0137");
        Screens.assertUsable(applications.findViewById(R.id.tvName), applications.findViewById(R.id.btnAgree));
        // The application is agreed to and the dialog closed before waiting for the join message
        // in the chat.
        applications.findViewById(R.id.btnAgree).performClick();
        applications.findViewById(R.id.btnClose).performClick();
        View window = screen.live.getWindow().getDecorView();
        LiveScreen.waitForText(window, "主播0137加入了连线");
        Screens.assertUsable(reading(window, "主播0137加入了连线"));

        // the anchor ends the link with the hang-up on their own picture
        Await.until(() -> {
            AppStart.idle(100);          // the own picture's name and hang-up come 500 ms after the others' pictures
            return ReflectionHelpers.getField(meeting, "hangupButton") != null;
        });
        // The hang-up button has no id to find it by, so it is read from the plugin's private
        // field once set.
        ImageView hangUp = ReflectionHelpers.getField(meeting, "hangupButton");
        assertTrue(Screens.describe(screen.live), Screens.describe(screen.live).contains("主播连线中")
                && Screens.describe(screen.live).contains("playing rtmp://"));
        Screens.assertUsable(hangUp);
        // LiveScreen.tap is used on the button, not performClick.
        LiveScreen.tap(hangUp);
        LiveScreen.dialogShowing("是否要退出当前连线？").findViewById(R.id.btnConfirm).performClick();     // 退出
        // The link counts as ended only when LiveSession.isLinking is false and the hang-up view
        // has been removed from its parent.
        Await.until(() -> !LiveSession.isLinking && hangUp.getParent() == null);
        assertFalse(Screens.describe(screen.live), Screens.describe(screen.live).contains("主播连线中")
                || Screens.describe(screen.live).contains("playing rtmp://"));
    }

    /** The shown text view under {@code view} whose text ends with {@code text}, or null. */
    private static TextView reading(View view, String text) {
        // A TextView matches only while shown, and by endsWith so a sender name may come before
        // the text. A parent is checked before its children, and the first match in that
        // depth-first order is returned.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().endsWith(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = reading(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
