/*
 * Drives the anchor's live screen under Robolectric through three contest and PK flows. The first
 * opens the contest ranking sheet and its rules page. The second accepts a second anchor's PK
 * invitation, mutes the opponent, then ends the PK early. The third lets a short round end so both
 * anchors go on to the next one. OtherAnchor plays the second anchor and makes the server calls
 * that raise the invitation and the go-on answer on this screen. Private fields of
 * LivePusherActivity and its PK plugin are read through ReflectionHelpers to wait on state the
 * views don't show.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.common.LiveSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The contest and PK with another anchor, from the live screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePkJobsTest {

    @Test
    public void anAnchorOpensTheContestRankingAndItsRules() {
        // The account number given to LiveScreen.open picks whose live screen opens, and the
        // controller is kept so the screen can be closed at the end.
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000071");
        LivePusherActivity live = controller.get();
        Screens.assertUsable(live.findViewById(R.id.tvLiveMatch));
        live.findViewById(R.id.tvLiveMatch).performClick();
        // The sheet counts as ready only once the latest dialog has its self-rank text filled and
        // its ranking list has laid out at least one row. Each poll idles the looper 100 ms so the
        // answer can arrive.
        Await.until(() -> {
            AppStart.idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.findViewById(R.id.tvRankSelf) != null
                    && ((TextView) dialog.findViewById(R.id.tvRankSelf)).length() > 0
                    && ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getChildCount() > 0;
        });
        // The dialog's decor view is kept and reused after the rules page opens, since the rules
        // views are looked up under this same window.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The list's first row is the fourth place, because places one to three sit in the
        // separate First, Second and Third views checked below.
        View fourth = ((RecyclerView) sheet.findViewById(R.id.recyclerView)).getChildAt(0);
        Screens.assertUsable(sheet.findViewById(R.id.btnRuler), sheet.findViewById(R.id.btnShare), sheet.findViewById(R.id.tvEndTip),
                sheet.findViewById(R.id.viewCountdown), sheet.findViewById(R.id.ivAvatarFirst), sheet.findViewById(R.id.tvNameFirst),
                sheet.findViewById(R.id.tvNumFirst), sheet.findViewById(R.id.tvNameSecond), sheet.findViewById(R.id.tvNameThird),
                fourth.findViewById(R.id.tvRank), fourth.findViewById(R.id.tvName), fourth.findViewById(R.id.tvValue),
                sheet.findViewById(R.id.tvNameSelf), sheet.findViewById(R.id.tvRankSelf), sheet.findViewById(R.id.tvUnitSelf));

        // Opening the rules changes what the sheet shows, and 600 ms of idling lets that change
        // finish before the rules views are checked.
        sheet.findViewById(R.id.btnRuler).performClick();
        AppStart.idle(600);
        Screens.assertUsable(sheet.findViewById(R.id.btnBack), sheet.findViewById(R.id.tvTime), sheet.findViewById(R.id.tvRankRule),
                sheet.findViewById(R.id.tvReward));
        // The exact rule sentence must be one of the texts collected under the sheet.
        assertTrue(Screens.texts(sheet).contains("按直播间人气排名，前三名获得流量奖励。"));
        // Back returns to the ranking, which the rule button being shown again confirms.
        sheet.findViewById(R.id.btnBack).performClick();
        AppStart.idle(600);
        assertTrue(sheet.findViewById(R.id.btnRuler).isShown());
        LiveScreen.close(controller);
    }

    @Test
    public void anAnchorAcceptsAnotherAnchorsPkAndEndsItEarly() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000072");
        LivePusherActivity live = controller.get();
        LiveScreen.goLive(live);
        // the PK list: its guide the first time, and the switch that lets invitations in
        live.findViewById(R.id.btnMore).performClick();
        AppStart.idle(300);
        // The more button opens a popup window, not a dialog, so its content is reached through
        // the application's shadow. The click by label must find the entry.
        assertTrue(Screens.click(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "联盟PK"));
        AppStart.idle(500);
        // shown returns null if no showing dialog holds the button, so a missing guide makes the
        // next line throw.
        Dialog guide = shown(R.id.btn);
        Screens.assertUsable(guide.findViewById(R.id.iv), guide.findViewById(R.id.btn));
        guide.findViewById(R.id.btn).performClick();
        // The PK list is a dialog fragment found by its tag once the guide's button is tapped.
        DialogFragment list = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("LiveLinkListDialog_PK");
        list.requireView().findViewById(R.id.btnPkSwitch).performClick();
        // The test waits for the plugin's neverReceive field to turn true after the switch. The
        // third test sets this same field through setNeverReceive(true) to let invitations in.
        Await.until(() -> ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(live, "mPKPlugin"), "neverReceive"));
        list.dismiss();

        // OtherAnchor.live starts the second anchor. Its call posts a server path with key-value
        // pairs, here inviting this anchor's current live, LiveSession.liveId, from the other
        // anchor's room.
        OtherAnchor other = OtherAnchor.live("13800000073");
        other.call("live/pk-invite", "video_id", other.roomId, "pk_video_id", LiveSession.liveId);
        Dialog invite = awaitInvite();
        Screens.assertUsable(invite.findViewById(R.id.tvTitle), invite.findViewById(R.id.btnClose), invite.findViewById(R.id.btnSwitch),
                invite.findViewById(R.id.tvName), invite.findViewById(R.id.tvTip), invite.findViewById(R.id.btnReject),
                invite.findViewById(R.id.btnAgree));
        invite.findViewById(R.id.btnAgree).performClick();
        // The PK counts as started only when the session flag is set and the stop button exists on
        // the live screen.
        Await.until(() -> LiveSession.isPking && live.findViewById(R.id.stop) != null);
        AppStart.idle(1000);
        // The opponent's avatar and name share a parent, so the avatar's parent scopes the name
        // lookup.
        View opponent = (View) live.findViewById(R.id.avatar).getParent();
        Screens.assertUsable(live.findViewById(R.id.stop), live.findViewById(R.id.countdown), opponent.findViewById(R.id.avatar),
                opponent.findViewById(R.id.name));
        // The expected name ends with the last four digits of the other account, 13800000073.
        assertTrue(Screens.texts(opponent).contains("主播0073"));
        // the opponent's voice muted with the mute beside their picture
        Object pk = ReflectionHelpers.getField(live, "mPKPlugin");
        ImageView voice = ReflectionHelpers.getField(pk, "voiceIcon");
        Screens.assertUsable(voice);
        LiveScreen.tap(voice);
        // The mute shows by the drawable being created from icon_voice_off.
        Await.until(() -> shadowOf(voice.getDrawable()).getCreatedFromResId() == R.mipmap.icon_voice_off);
        // The player view's texts are joined with "|", and the joined string must end with a
        // newline followed by "muted".
        assertTrue(String.join("|", Screens.texts(ReflectionHelpers.getField(pk, "playerView"))).endsWith("\nmuted"));

        live.findViewById(R.id.stop).performClick();
        // Stopping early raises a confirmation, which is taken as the latest dialog.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).contains("提前结束PK将被判为失败方，是否结束？"));
        assertTrue(Screens.click(confirm, "确定"));
        // The PK has ended once the flag is clear and the stop button is gone from the layout.
        Await.until(() -> !LiveSession.isPking && live.findViewById(R.id.stop) == null);
        LiveScreen.close(controller);
    }

    @Test
    public void afterAPkRoundBothAnchorsGoOnToTheNext() {
        // The stubserver.pkSeconds property is set to 2 for this test only. The finally block
        // clears it, even on failure, so it does not leak into later tests.
        System.setProperty("stubserver.pkSeconds", "2");
        try {
            ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000074");
            LivePusherActivity live = controller.get();
            LiveScreen.goLive(live);
            // Calling setNeverReceive(true) directly skips the PK list and its first-time guide.
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(live, "mPKPlugin"), "setNeverReceive",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));     // invitations let in, as the PK list's switch does
            OtherAnchor other = OtherAnchor.live("13800000075");
            other.call("live/pk-invite", "video_id", other.roomId, "pk_video_id", LiveSession.liveId);
            awaitInvite().findViewById(R.id.btnAgree).performClick();

            // Passing null as after lets any resumed go-on fragment count.
            DialogFragment goOn = awaitGoOn(live, null);
            Screens.assertUsable(goOn.requireView().findViewById(R.id.btnGoOn), goOn.requireView().findViewById(R.id.btnExit));
            // The round's result dialog is found by its countdown view.
            Dialog result = shown(R.id.tvCountdown);
            Screens.assertUsable(result.findViewById(R.id.ivPic), result.findViewById(R.id.tvContent), result.findViewById(R.id.tvCountdown));

            goOn.requireView().findViewById(R.id.btnGoOn).performClick();
            // The other anchor's agree of "1" answers this anchor's go-on and starts the next
            // round.
            other.call("live/pk-receiveContinue", "video_id", other.roomId, "agree", "1");
            // Passing goOn rules out the first round's fragment instance, so only a new fragment
            // counts.
            DialogFragment next = awaitGoOn(live, goOn);        // the next round has run and ended
            next.requireView().findViewById(R.id.btnExit).performClick();
            // Exiting instead of going on ends the PK, which clears the session flag.
            Await.until(() -> !LiveSession.isPking);
            LiveScreen.close(controller);
        } finally {
            // Cleared in finally so the short-round setting never outlives this test.
            System.clearProperty("stubserver.pkSeconds");
        }
    }

    /**
     * Waits on the same lookup, then runs it once more to return the dialog found.
     */
    private static Dialog awaitInvite() {
        Await.until(() -> shown(R.id.btnAgree) != null);
        return shown(R.id.btnAgree);
    }

    /** The dialog on screen that holds the view. */
    private static Dialog shown(int id) {
        // The isShowing check skips listed dialogs that are no longer up. The first showing dialog
        // that holds the id wins, in the order getShownDialogs gives.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        }
        return null;
    }

    /** The go-on question after a round (a newer one than {@code after}). */
    private static DialogFragment awaitGoOn(LivePusherActivity live, DialogFragment after) {
        // f != after compares instances, not tags. isResumed requires the fragment to be on screen
        // with a view, so requireView works for the caller.
        Await.until(() -> {
            AppStart.idle(100);
            Fragment f = live.getSupportFragmentManager().findFragmentByTag("PkGoOnDialog");
            return f != null && f != after && f.isResumed();
        });
        return (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("PkGoOnDialog");
    }
}
