/*
 * Checks a name and an ID number locally, sends them in one authenticate request, and then
 * switches this one screen between a form state and a result state by changing which views are
 * visible. showForm and showResult are the two display states. onCreate starts in the form, submit
 * moves to the result, and the re-certify button goes back to the form. The optional LiveRoom
 * extra read in onCreate decides whether the success state offers a start-live button, which
 * passes that room to CreateLiveRoomActivity in enter mode.
 */
package com.rensatro.tklive.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.http.ApiClient
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.ActivityCertificationBinding
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.CommonResult
import com.rensatro.tklive.model.LiveRoom
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper
import com.sdyjjj.yjys.R

/**
 * 实名认证：首次开播前填写姓名和身份证号（live/live-Authentication）；
 * 成功后记下 is_certificated，开始直播时和直播间列表一样进入直播间（LiveInfo）
 */
class CertificationActivity : BaseActivity() {
    private lateinit var binding: ActivityCertificationBinding
    private var liveInfo: LiveRoom? = null

    /**
     * Compares the tapped view by identity with the binding's views, so a view not listed here
     * does nothing.
     */
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            when (v) {
                binding.tvCertificate -> submit()
                binding.tvReCertificate -> showForm()
                binding.tvCancel -> finish()
                binding.tvStartLive -> {
                    // Passing true opens CreateLiveRoomActivity in enter mode, where saving the
                    // settings leads into the pusher page. When liveInfo is null nothing is
                    // launched, but this page still finishes.
                    liveInfo?.let { CreateLiveRoomActivity.launcher.start(this@CertificationActivity, true, it) }
                    finish()
                }
            }
        }
    }

    override fun initBinding() {
        binding = ActivityCertificationBinding.inflate(layoutInflater)
    }

    override fun getContentView(): LinearLayout = binding.root

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = "实名认证"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the caller passed no room under "LiveInfo". In that case a successful
        // certification shows no start-live button.
        liveInfo = intent.getParcelableExtra("LiveInfo")
        binding.tvCertificate.setOnClickListener(clickListener)
        binding.tvReCertificate.setOnClickListener(clickListener)
        binding.tvCancel.setOnClickListener(clickListener)
        binding.tvStartLive.setOnClickListener(clickListener)
        // The form is the starting state. Every result view is hidden here rather than left to the
        // layout's defaults.
        showForm()
    }

    private fun submit() {
        val name = binding.etName.text.toString().trim()
        val idCard = binding.etIdNum.text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showShort("请输入真实姓名")
            return
        }
        // Only the 18-character format is checked locally, so a 15-digit number is rejected before
        // any request is sent.
        if (!RegexUtils.isIDCard18(idCard)) {
            ToastUtils.showShort("请输入正确的身份证号")
            return
        }
        // The request is bound to the activity lifecycle through rxLifecycle, so its callbacks are
        // tied to this page staying alive.
        ApiClient.getInstance().createService(Api::class.java)
            .authenticate(name, idCard)
            .compose(ApiClient.applySchedulers())
            .compose(ApiClient.applyLoading())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<CommonResult>() {
                override fun onSuccess(result: CommonResult) {
                    // The flag is written only on success and is never cleared by this page.
                    PrefsHelper.putPref("is_certificated", true)
                    showResult(true, "")
                }

                override fun onFailure(e: Exception) {
                    // The failure text from CommonUtils.getErrorMessage is shown in tvFailedTip,
                    // next to the re-certify and cancel buttons.
                    showResult(false, CommonUtils.getErrorMessage(e))
                }
            })
    }

    // 填写表单
    private fun showForm() {
        binding.tvTitle.text = "请填写本人的真实身份信息"
        binding.llInfoForm.visibility = View.VISIBLE
        binding.llInfoDesc.visibility = View.VISIBLE
        binding.tvCertificate.visibility = View.VISIBLE
        binding.ivResultImg.visibility = View.GONE
        binding.tvResultText.visibility = View.GONE
        binding.tvFailedTip.visibility = View.GONE
        binding.llFailedBtns.visibility = View.GONE
        binding.tvStartLive.visibility = View.GONE
    }

    // 认证结果：成功可开始直播，失败可重新认证
    private fun showResult(success: Boolean, message: String) {
        binding.llInfoForm.visibility = View.GONE
        binding.llInfoDesc.visibility = View.GONE
        binding.tvCertificate.visibility = View.GONE
        binding.ivResultImg.visibility = View.VISIBLE
        binding.tvResultText.visibility = View.VISIBLE
        binding.ivResultImg.setImageResource(if (success) R.mipmap.icon_success else R.mipmap.icon_error)
        binding.tvResultText.text = if (success) "认证成功" else "认证失败"
        // The prompt title is blanked in the result state. showForm restores it when the user
        // retries.
        binding.tvTitle.text = ""
        binding.tvFailedTip.text = message
        binding.tvFailedTip.visibility = if (success) View.GONE else View.VISIBLE
        binding.llFailedBtns.visibility = if (success) View.GONE else View.VISIBLE
        // Start-live appears only when certification succeeded and a room was passed in. For
        // example, success with no LiveInfo extra shows just the success icon and text.
        binding.tvStartLive.visibility = if (success && liveInfo != null) View.VISIBLE else View.GONE
    }
}
