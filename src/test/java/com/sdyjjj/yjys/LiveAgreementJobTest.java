/*
 * Drives the anchor's agreement flow on the live screen before going live. The test reads the info
 * tip's spanned text and fires its first clickable span. It then waits for the dialog that appears
 * and checks its title, content and OK button. Finally it confirms that pressing OK stores the
 * read flag in preferences.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.rensatro.tklive.activity.pusher.LivePusherActivity;
import com.rensatro.tklive.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Before going live the anchor opens 《主播服务协议》 from the live screen's tip, reads it and agrees. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveAgreementJobTest {

    @Test
    public void theAnchorReadsAndAgreesToTheLiveAgreement() {
        ActivityController<LivePusherActivity> controller = LiveScreen.open("13800000045");
        TextView tip = controller.get().findViewById(R.id.tvInfoTip);
        Spanned text = (Spanned) tip.getText();
        assertTrue(text.toString(), text.toString().contains("《主播服务协议》"));
        // The link is triggered by calling the first ClickableSpan's onClick with the tip as its
        // view, not by a touch, so this relies on the agreement link being the tip's first span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        AppStart.idle(500);
        // The wait before getLatestDialog gives queued work time to show the agreement; read too
        // early, it could return an older dialog or null.
        Dialog agreement = ShadowDialog.getLatestDialog();
        Await.until(() -> agreement.findViewById(R.id.tvContent).isShown());
        Screens.assertUsable(agreement.findViewById(R.id.tvTitle), agreement.findViewById(R.id.tvContent),
                agreement.findViewById(R.id.btnOk));
        agreement.findViewById(R.id.btnOk).performClick();
        // The preference is read with a default of false, so this passes only if the OK click
        // wrote true under is_read_protocol.
        assertTrue(PrefsHelper.getPref("is_read_protocol", false));
        LiveScreen.close(controller);
    }
}
