/*
 * Keeps small app-wide helpers backed by PrefsHelper: per-day counters keyed by user, the current
 * merchant, a background status check, and a launch of the WeChat mini program pay page. The
 * counter and merchant helpers only read and write preferences and hold no state of their own. The
 * status check reports its result through a callback and also through an EventBus event.
 */
package com.rensatro.tklive.util

import android.content.Context
import android.text.TextUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.api.ApiClient
import com.rensatro.tklive.model.Merchant
import com.rensatro.tklive.model.StatResp
import com.blankj.utilcode.util.GsonUtils
import com.landalin.xlib.eventbus.EventBus
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date

object BUtils {




    /**
     * Reads the value through getCount and stores value plus one under the same key, so the two
     * must keep building the key the same way. The key is today's date as yyyyMMdd, then the
     * stored user_id, then code_id, so each user and code starts again every calendar day. A key
     * that was never written reads as 0, so the first call of a day returns 1.
     */
    fun incrementCount(code_id: String):Int{
        val count = getCount(code_id)
        val userId = PrefsHelper.getPref("user_id","")
        val key = SimpleDateFormat("yyyyMMdd").format(Date())+userId+code_id
        val newCount = count+1
        PrefsHelper.putPref(key,newCount)
        return newCount
    }

    fun getCount(code_id: String):Int{
        val userId = PrefsHelper.getPref("user_id","")
        val key = SimpleDateFormat("yyyyMMdd").format(Date())+userId+code_id
        return PrefsHelper.getPref(key,0)
    }


    /**
     * Shorthand for the counter with code id ad_reward; getAdRewardCount reads the same key.
     */
    fun incrementAdRewardCount():Int{
        return incrementCount("ad_reward")
    }
    fun getAdRewardCount():Int{
        return getCount("ad_reward")
    }


    fun getCurrentMerchant(): Merchant {
        // A non-empty vm_curr_merchant entry is parsed as JSON and takes priority. Otherwise a
        // Merchant is built from merchant_id, which defaults to "0", and merchant_name, with the
        // other fields left empty.
        val cache = PrefsHelper.getPref("vm_curr_merchant","")
        if(cache.isNotEmpty()){
            return GsonUtils.fromJson(cache, Merchant::class.java)
        }else{
            val merchantId = PrefsHelper.getPref("merchant_id","0")
            val merchantName = PrefsHelper.getPref("merchant_name","")
            return Merchant(merchantId,"",merchantName,"","")
        }

    }

    fun doCheck(block: (StatResp) -> Unit){
        // 用 GlobalScope 启动协程（生命周期与应用进程一致，简单但无法手动取消）
        GlobalScope.launch {
            val token = PrefsHelper.getPref("token","")
            // Without a stored token nothing is requested and block is never called.
            if(TextUtils.isEmpty(token)){
                return@launch
            }
            // 使用协程调用接口
            val baseResp: StatResp? = withContext(Dispatchers.IO) {
                // Any exception from the request becomes null, so a network or parse failure ends
                // quietly with no callback and no event.
                try {
                    ApiClient.service.logStatistics("")
                } catch (e: Exception) {
                    null
                }


            }
            // block runs on the coroutine's dispatcher, which for GlobalScope.launch is
            // Dispatchers.Default rather than the main thread. It runs before the SERVER_STATUS
            // event is posted with the same response.
            if (baseResp != null && baseResp.ok) {
                // 执行用户自定义代码
                block(baseResp)
                val eventBus = EventBus.sender(EventCodes.SERVER_STATUS)
                eventBus.setValues(baseResp)
                eventBus.post()
            }
        }
    }


    fun launchMiniProgram(context:Context,wx_id:String,order_id:String,type:String,lev:String){
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        val req = WXLaunchMiniProgram.Req();
        req.userName = wx_id
        // Query values are joined as given, e.g. order_id A1, lev 2 and type vip give
        // /pages/pay/pay?orderid=A1&lev=2&type=vip.
        req.path = "/pages/pay/pay"+"?orderid="+order_id+"&lev="+lev+"&type="+type
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req);
    }

}
