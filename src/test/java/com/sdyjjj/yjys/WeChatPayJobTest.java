/*
 * Tests WeChat Pay from the pay dialog through to WeChat's reply. show opens a PayDialog on the
 * home screen whose result listener appends to a shared list. The test taps WeChat Pay, polls
 * started activities for the one aimed at WeChat's package, and reads the PayReq back from its
 * extras. answerFromWeChat sends a PayResp through the OpenSDK's channel from a context carrying
 * WeChat's package name, and the intent it captures launches WXPayEntryActivity. A second dialog,
 * cancelled with its button, then adds its result after the first.
 */
package com.sdyjjj.yjys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatro.tklive.activity.HomeActivity;
import com.rensatro.tklive.dialog.PayDialog;
import com.rensatro.tklive.model.PayReqInfo;
import com.sdyjjj.yjys.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Paying with WeChat: the order's prepay goes to WeChat, and WeChat's answer closes the pay dialog with its result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeChatPayJobTest {

    /**
     * The 300 ms idle lets the fragment attach first, because requireView throws while the dialog
     * has no view.
     */
    private static PayDialog show(HomeActivity home, String orderId, List<Integer> results) {
        PayDialog dialog = PayDialog.create(new PayReqInfo(orderId, "1", "1", null, null), 0);
        dialog.setResultListener(results::add);
        dialog.show(home.getSupportFragmentManager(), "pay");
        AppStart.idle(300);
        Screens.assertUsable(dialog.requireView().findViewById(R.id.tvTitle), dialog.requireView().findViewById(R.id.btnWX),
                dialog.requireView().findViewById(R.id.btnCancel));
        return dialog;
    }

    /** WeChat hands its answer to the app as WeChat does: an intent to the app's wxapi.WXPayEntryActivity, from its package. */
    private static Intent answerFromWeChat(Application app, PayResp resp) {
        // MMessageActV2.send takes the sending context. Overriding only getPackageName keeps the
        // app's context but reports WeChat's package.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(wechat, args);
        // Robolectric records the start instead of launching it, so the intent is read back for
        // the test to build the activity from.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPaidOrderClosesTheDialogWithOneAndACancelledOneWithZero() throws Exception {
        HomeActivity home = Accounts.home("13800001016");
        Application app = RuntimeEnvironment.getApplication();
        // Registers the WeChat package first, because the pay request is aimed at it.
        WeChatShareJobTest.installWeChat(app);
        // The server is primed with a prepay for this order, and the request that reaches WeChat
        // must carry the same id.
        String prepayId = AppHarness.server().prepay("order-1016");
        List<Integer> results = new ArrayList<>();
        PayDialog dialog = show(home, "order-1016", results);

        dialog.requireView().findViewById(R.id.btnWX).performClick();     // 微信支付
        Intent toWeChat = null;
        // Polls for up to ten seconds of wall time, idling 50 ms each round, and discards starts
        // aimed at other packages.
        for (long end = System.currentTimeMillis() + 10_000; toWeChat == null && System.currentTimeMillis() < end; ) {
            AppStart.idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) toWeChat = next;
        }
        assertNotNull("nothing reached WeChat", toWeChat);
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals(prepayId, req.prepayId);

        PayResp paid = new PayResp();
        paid.errCode = PayResp.ErrCode.ERR_OK;
        paid.prepayId = prepayId;
        // setup takes the entry activity through its lifecycle so that it handles the reply
        // intent.
        Robolectric.buildActivity(WXPayEntryActivity.class, answerFromWeChat(app, paid)).setup();
        AppStart.idle(300);
        // ERR_OK reaches the listener as 1, and the dismissed dialog leaves getDialog null.
        assertEquals(List.of(1), results);
        assertEquals(null, dialog.getDialog());

        View cancel = show(home, "order-1017", results).requireView().findViewById(R.id.btnCancel);
        cancel.performClick();                       // 取消
        AppStart.idle(300);
        // Cancelling reports 0 to the same list, after the earlier 1.
        assertEquals(List.of(1, 0), results);
    }
}
