/*
 * Tests sharing a live room to a WeChat chat, with a WeChat package registered whose signature
 * comes from the OpenSDK. The anchor opens the more menu, picks share from its popup, edits the
 * card title in the custom dialog, saves, and then taps the WeChat button. sentToWeChat drains
 * started activities and rebuilds a SendMessageToWX.Req from each one aimed at WeChat into a list
 * the caller keeps, so repeated calls accumulate. After waiting for a request with a thumbnail and
 * idling a second longer, exactly one request must have gone out, carrying the edited title and
 * the room link.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.EditText;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The anchor sets the live room's share card and shares it to a WeChat friend: WeChat gets one request, with its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeChatShareJobTest {

    /** WeChat as installed on a device: its package, signed with Tencent's certificate (the one the OpenSDK checks), taking payments. */
    static void installWeChat(Application app) throws ClassNotFoundException {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The certificate is read by reflection from the OpenSDK, so the package's signature is
        // the same value the SDK holds.
        String certificate = ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        wechat.signatures = new Signature[]{new Signature(certificate)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();     // where WeChat takes payments (the OpenSDK reads it)
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // From here on the package manager reports this package as installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The requests the OpenSDK handed to WeChat (it starts WeChat's entry activity with the request as extras). */
    private static List<SendMessageToWX.Req> sentToWeChat(Application app, List<SendMessageToWX.Req> sent) {
        Intent intent;
        // Each call empties the queue of started activities, and intents that are not aimed at
        // WeChat are dropped.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                // The Req constructor reads the request back from the intent's extras.
                sent.add(new SendMessageToWX.Req(intent.getExtras()));
            }
        }
        return sent;
    }

    @Test
    public void aLiveRoomIsSharedToWeChatOnceWithItsCardAndThumbnail() throws Exception {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000043");
        LivePusherActivity live = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        installWeChat(app);
        live.findViewById(R.id.btnMore).performClick();
        AppStart.idle(300);
        // The more button shows a popup window rather than a dialog, so it is reached through the
        // shadowed application.
        assertTrue(Screens.click(shadowOf(app).getLatestPopupWindow().getContentView(), "分享"));
        AppStart.idle(500);
        // After idling, the latest dialog is taken as the share sheet, and its buttons are checked
        // before use.
        Dialog share = ShadowDialog.getLatestDialog();
        Screens.assertUsable(share.findViewById(R.id.btnWX), share.findViewById(R.id.btnWXCircle),
                share.findViewById(R.id.btnCustom), share.findViewById(R.id.btnCancel));

        // The custom button opens the card editor as a newer dialog.
        share.findViewById(R.id.btnCustom).performClick();
        AppStart.idle(500);
        Dialog card = ShadowDialog.getLatestDialog();
        Screens.assertUsable(card.findViewById(R.id.tvDialogTitle), card.findViewById(R.id.etTitle),
                card.findViewById(R.id.etContent), card.findViewById(R.id.tvContentCount), card.findViewById(R.id.tvTitle),
                card.findViewById(R.id.tvContent), card.findViewById(R.id.ivPic), card.findViewById(R.id.btnSave));
        ((EditText) card.findViewById(R.id.etTitle)).setText("今晚八点开播，不见不散");
        card.findViewById(R.id.btnSave).performClick();
        // Saving must close the editor, and only then does the share sheet get the WeChat tap.
        Await.until(() -> !card.isShowing());

        share.findViewById(R.id.btnWX).performClick();
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The wait ends only when the latest request carries a thumbnail, not merely when one has
        // been sent.
        Await.until(() -> !sentToWeChat(app, sent).isEmpty() && sent.get(sent.size() - 1).message.thumbData != null);
        // The extra idle gives a duplicate request time to appear before the count is checked.
        AppStart.idle(1000);
        // The second call adds starts made since the wait to the same list, so a size of 1 means
        // the room was shared once.
        assertEquals(1, sentToWeChat(app, sent).size());
        SendMessageToWX.Req req = sent.get(0);
        // WXSceneSession sends to a single chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("今晚八点开播，不见不散", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("/web/room?id="));
        assertTrue(req.message.thumbData.length > 0);
        // The live screen is closed through its helper after the checks.
        LiveScreen.close(controller);
    }
}
