/*
 * Turns the WeChat payment result into an app event. onCreate passes the launching intent to a
 * WeChat API object, with this activity as the handler, and then finishes. Only onResp has a body,
 * and it posts a single value.
 */
package com.sdyjjj.yjys.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventSender;
import com.rensatro.tklive.EventCodes;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信把结果交给这个页面，转成 PAY_RESULT（1 支付成功，0 取消或失败）发给 PayDialog
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
        // The activity is closed as soon as the intent has been handed over, so the page never
        // stays on screen.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other command type are ignored and post nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventSender sender = EventBus.sender(EventCodes.PAY_RESULT);
            // Any errCode other than ERR_OK, such as ERR_USER_CANCEL, is sent as 0.
            sender.setValues(resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
            sender.post();
        }
    }
}
