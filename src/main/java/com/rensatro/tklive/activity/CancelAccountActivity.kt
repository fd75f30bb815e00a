/*
 * Lets a signed-in user delete their account by requesting a verification code and then submitting
 * it. Both server calls run on the IO dispatcher inside lifecycleScope. Any exception becomes a
 * null response, so the UI treats it like a reply that is not ok. After a successful cancellation,
 * the saved session values and cookies are cleared, the shared HTTP client's base URL is reset,
 * and every screen except LoginActivity is closed.
 */
package com.rensatro.tklive.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rensatro.tklive.api.ApiClient
import com.rensatro.tklive.databinding.ActivityCancelAccountBinding
import com.rensatro.tklive.model.BaseResp
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.landalin.xlib.config.TitleBarConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CancelAccountActivity : BaseActivity() {
    private lateinit var mBinding: ActivityCancelAccountBinding
    /**
     * getContentView reads mBinding, so the binding has to be inflated before then; reading a
     * lateinit property early throws.
     */
    override fun initBinding() {
        mBinding = ActivityCancelAccountBinding.inflate(layoutInflater)
    }

    override fun getContentView(): View {
        return mBinding.root
    }


    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = "注销账号"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding.tvGetCode.setOnClickListener {
            requestCode()
        }
        mBinding.cancelBtn.setOnClickListener {
            onConfirmClick()
        }
    }


    /**
     * Only empty input is rejected; whitespace or a code of the wrong length is sent to the server
     * as typed.
     */
    private fun onConfirmClick() {
        val input = mBinding.etCode.text.toString()
        if (TextUtils.isEmpty(input)){
            ToastUtils.showShort("请输入验证码")
            return
        }
        requestCancel(input)
    }

    private fun requestCancel(code: String){
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO){
                cancelRequestCall(code)
            }
            // A null response (any thrown exception) and a reply with ok false both end in the
            // failure toast.
            if (resp != null && resp.ok){
                // Session keys are overwritten with empty strings rather than removed.
                PrefsHelper.putPref("phone", "")
                PrefsHelper.putPref("token", "")
                PrefsHelper.putPref("platform_id", "")
                PrefsHelper.putPref("YYSID", "")
                PrefsHelper.putPref("YYSName", "")
                CommonUtils.clearCookies(this@CancelAccountActivity)
                com.landalin.xlib.http.ApiClient.getInstance().setBaseUrl("https://service.example/platform/api/")
                val intent = Intent(this@CancelAccountActivity, LoginActivity::class.java)
                // Together with finishOtherActivities, this leaves LoginActivity as the only open
                // screen, so back cannot return to account pages.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                ActivityUtils.startActivity(intent)
                ActivityUtils.finishOtherActivities(LoginActivity::class.java)
            } else {
                ToastUtils.showLong("注销失败")
            }
        }
    }

    private suspend fun cancelRequestCall(code: String): BaseResp? {
        return try {
            ApiClient.service.submitCaCode(code)
        } catch (e: Exception) {
            null
        }
    }


    private fun requestCode(){
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO){
                codeRequestCall()
            }
            // The button is disabled only after the server confirms the send. Because the
            // countdown runs in lifecycleScope, it stops if the activity is destroyed.
            if (resp != null && resp.ok){
                mBinding.tvGetCode.isEnabled= false
                // Counts 60, 59 … 1 at one-second steps, about 60 seconds in all, before the label
                // and button are restored.
                for (i in 60 downTo 1){
                    mBinding.tvGetCode.text = "重新获取($i)"
                    delay(1000)
                }
                mBinding.tvGetCode.text = "发送验证码"
                mBinding.tvGetCode.isEnabled= true
            }
        }
    }

    private suspend fun codeRequestCall(): BaseResp? {
        return try {
            ApiClient.service.getCaCode("")
        } catch (e: Exception) {
            null
        }
    }
}
