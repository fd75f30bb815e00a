/*
 * Shows a bottom-sheet payment choice and reduces the outcome to one integer passed to
 * resultListener. The WeChat button either asks the server for a payment config and sends it to
 * the WeChat SDK as a PayReq, or hands payReqInfo to BUtils, depending on payMethod. On the server
 * path the outcome doesn't come back through the request; it arrives later as a PAY_RESULT event,
 * which onEvent handles by dismissing and forwarding. Cancel and request failure report 0
 * directly.
 */
package com.rensatro.tklive.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.DialogPayBinding
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.PayInfo
import com.rensatro.tklive.model.PayReqInfo
import com.rensatro.tklive.util.BUtils
import com.blankj.utilcode.util.ToastUtils
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class PayDialog : BaseBottomSheetDialogFragment(), EventReceiver {
    var resultListener: ResultListener? = null
        set(value) {
            field = value
        }
        get() = field

    private lateinit var binding: DialogPayBinding
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = DialogPayBinding.inflate(inflater, container, false)
        return binding.root
    }

    private var payReqInfo: PayReqInfo? = null
    var payMethod: Int = 0
        get() = field

    fun setPayReqInfo(value: PayReqInfo?) {
        payReqInfo = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before any payment can start, so a PAY_RESULT posted later
        // reaches onEvent; the registration is bound to this fragment's lifecycle.
        val registration = EventBus.registrar(EventCodes.PAY_RESULT)
        registration.bindLifecycle(this)
        registration.register(this)
    }

    override fun onStart() {
        super.onStart()
        // The dialog object only exists once the fragment has built it, so outside-tap cancelling
        // is turned off here; a stray tap then can't close it without a result being reported.
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnWX.setOnClickListener(clickListener)
        binding.btnCancel.setOnClickListener(clickListener)
    }

    /**
     * 收到支付结果后关闭对话框并回调结果
     */
    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.PAY_RESULT)) {
            // The payload is read as a boxed Integer and cast to Int; the dialog is dismissed
            // before the listener runs.
            val result = event.getValue(
                Int::class.javaObjectType
            ) as Int
            dismiss()
            if (resultListener != null) {
                resultListener!!.onResult(result)
            }
        }
    }

    private fun payWithSdk() {
        if (payReqInfo != null) {
            // The fields of payReqInfo are forwarded unchanged; nothing happens when payReqInfo is
            // null.
            BUtils.launchMiniProgram(requireContext(), payReqInfo!!.wx_id!!, payReqInfo!!.order_id, payReqInfo!!.type, payReqInfo!!.lev)
        }
    }

    private fun payWithWeChat() {
        val dialog = dialog
        val api = WXAPIFactory.createWXAPI(dialog?.context, "YOUR_WECHAT_APP_ID")
        // Without WeChat installed a toast is shown and no request is made, so the listener gets
        // nothing and the dialog stays open.
        if (!api.isWXAppInstalled) {
            ToastUtils.showShort("未安装微信")
            return
        }

        // A null payReqInfo still sends a request, using the fallback values here.
        val orderId = payReqInfo?.order_id ?: ""
        val type = payReqInfo?.type ?: "1"
        ApiClient.getInstance().createService(Api::class.java)
            .getWxPayTask(orderId, type)
            .compose(ApiClient.applySchedulers())
            .compose(lifecycleProvider.bindToLifecycle())
            .subscribe(object : ApiResultCallback<PayInfo>() {
                override fun onFailure(e: Exception) {
                    super.onFailure(e)
                    // Failure reports 0, the same value Cancel reports, then closes the dialog.
                    if (resultListener != null) {
                        resultListener!!.onResult(0)
                    }
                    dismiss()
                }

                override fun onSuccess(result: PayInfo) {
                    super.onSuccess(result)
                    // With no cfg nothing is sent and the dialog stays open. Otherwise the
                    // server's signed fields are copied into the PayReq, and the numeric timestamp
                    // is turned into text for it.
                    if (result.cfg != null) {
                        val payReq = PayReq()
                        val cfg = result.cfg
                        payReq.appId = cfg!!.appid
                        payReq.partnerId = cfg.mch_id
                        payReq.prepayId = cfg.prepay_id
                        payReq.nonceStr = cfg.nonce_str
                        payReq.timeStamp = cfg.timestamp.toString()
                        payReq.packageValue = "Sign=WXPay"
                        payReq.sign = cfg.app_sign
                        api.sendReq(payReq)
                    }
                }
            })
    }

    interface ResultListener {
        fun onResult(result: Int)
    }

    private val clickListener: SafeClickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            if (v == binding.btnCancel) {
                if (resultListener != null) {
                    resultListener!!.onResult(0)
                }
                dismiss()
            } else if (v == binding.btnWX) {
                // payMethod 0 selects the server-backed WeChat request; any other value goes to
                // payWithSdk.
                if (payMethod == 0) {
                    payWithWeChat()
                } else {
                    payWithSdk()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(payReq: PayReqInfo, pay: Int): PayDialog {
            val dialog = PayDialog()
            // Both values are set before the dialog is shown, since the click handler reads them.
            dialog.setPayReqInfo(payReq)
            dialog.payMethod = pay
            return dialog
        }
    }
}
