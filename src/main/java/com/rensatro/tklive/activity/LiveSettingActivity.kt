/*
 * Fills its switches and labels from intent extras and preferences, and turns each change into an
 * EventBus message instead of saving it. The two speak switches post 0 or 1, the two option sheets
 * post their type and the chosen index, and the rebroadcast row opens SetBroadcastActivity. While
 * registered for TRANS_LIVE_CHANGED, it re-reads LiveSession to refresh the rebroadcast label.
 */
package com.rensatro.tklive.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.ActivityLiveSettingBinding
import com.rensatro.tklive.dialog.BottomActionSheet
import com.rensatro.tklive.model.FluxInfo
import com.rensatro.tklive.util.PrefsHelper

/**
 * 直播设置（推流页的更多菜单）：游客发言、管理员发言、清晰度、消息字号、剩余流量、转播；
 * 改动以事件通知推流页（VISITOR_SPEAK_CHANGED、VISITOR_MANAGER_SPEAK_CHANGED 带 0/1，
 * LIVE_SETTING_CHANGED 带 (类型 0 清晰度 / 1 字号, 值)，转播在转播页设置）
 */
class LiveSettingActivity : BaseActivity(), EventReceiver {
    private lateinit var binding: ActivityLiveSettingBinding

    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            when (v) {
                binding.viewDefinition -> showOptions(0, DEFINITIONS)
                binding.viewMsgListSize -> showOptions(1, MSG_SIZES)
                binding.viewBroadcast -> startActivity(Intent(this@LiveSettingActivity, SetBroadcastActivity::class.java))
            }
        }
    }

    override fun initBinding() {
        binding = ActivityLiveSettingBinding.inflate(layoutInflater)
    }

    override fun getContentView(): LinearLayout = binding.root

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = "直播设置"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 服务端的发言设置接口不在代码里：开关只通知推流页
        binding.switchVisitorMsg.isChecked = intent.getIntExtra("VisitorSpeak", 1) == 1
        binding.switchAdminMsg.isChecked = intent.getIntExtra("visitor_manager_speak", 0) == 1
        // Listeners are attached after the initial isChecked values are set, so restoring the
        // state posts no event.
        binding.switchVisitorMsg.setOnCheckedChangeListener { _, checked ->
            postValue(EventCodes.VISITOR_SPEAK_CHANGED, if (checked) 1 else 0)
        }
        binding.switchAdminMsg.setOnCheckedChangeListener { _, checked ->
            postValue(EventCodes.VISITOR_MANAGER_SPEAK_CHANGED, if (checked) 1 else 0)
        }

        // The stored indexes default to 1 and 0. getOrNull leaves a label empty when a stored
        // index falls outside the two-item arrays.
        binding.definition.text = DEFINITIONS.getOrNull(PrefsHelper.getPref("live_definition", 1))
        binding.msgListSize.text = MSG_SIZES.getOrNull(PrefsHelper.getPref("live_msg_size", 0))

        val fluxInfo: FluxInfo? = intent.getParcelableExtra("Flux")
        // The remaining-flux row is hidden when no FluxInfo was passed or the merchant's flux is
        // used. Otherwise number and unit are joined; for example, 12 and GB show "12GB".
        if (fluxInfo == null || fluxInfo.isUseMerchantFlux) {
            binding.viewLeftFlux.visibility = View.GONE
        } else {
            binding.leftFlux.text = "${fluxInfo.flux?.number ?: ""}${fluxInfo.flux?.unit ?: ""}"
            binding.leftFluxTip.text = "可在微信直播间功能菜单-充流量入口进行流量充值"
        }
        updateBroadcastName()

        // 设置管理员、OBS 推流信息的页面还没有
        binding.viewAdministrator.visibility = View.GONE
        binding.viewObsInfo.visibility = View.GONE

        binding.viewDefinition.setOnClickListener(clickListener)
        binding.viewMsgListSize.setOnClickListener(clickListener)
        binding.viewBroadcast.setOnClickListener(clickListener)

        // 转播页改了转播后（转播页把新地址直接发给推流页），更新转播名称
        EventBus.registrar(EventCodes.TRANS_LIVE_CHANGED).apply {
            bindLifecycle(this@LiveSettingActivity)
            register(this@LiveSettingActivity)
        }
    }

    private fun updateBroadcastName() {
        // Reads LiveSession at the moment of the call, both during onCreate and on each
        // TRANS_LIVE_CHANGED event.
        binding.broadcastName.text = if (LiveSession.isBroadcast) LiveSession.broadcastName else "未转播"
    }

    // 清晰度（0 高清 1 标清）或消息字号（0 标准 1 大号）
    private fun showOptions(type: Int, options: Array<String>) {
        BottomActionSheet.Builder()
            .setItems(*options)
            .setOnItemClickListener { sheet, position ->
                sheet.dismiss()
                // The sheet is dismissed before this check, so an out-of-range position just
                // closes it without changing anything.
                if (position !in options.indices) return@setOnItemClickListener
                if (type == 0) binding.definition.text = options[position]
                else binding.msgListSize.text = options[position]
                // The type and the index are sent, not the label text. For example, picking the
                // second definition posts (0, 1).
                EventBus.sender(EventCodes.LIVE_SETTING_CHANGED).apply {
                    setValues(type, position)
                    post()
                }
            }
            .build()
            .showSheet(supportFragmentManager)
    }

    private fun postValue(code: Int, value: Int) {
        EventBus.sender(code).apply {
            setValues(value)
            post()
        }
    }

    override fun onEvent(message: EventMessage) {
        // Only TRANS_LIVE_CHANGED is registered, but the code is still checked before refreshing.
        if (message.isEvent(EventCodes.TRANS_LIVE_CHANGED)) {
            updateBroadcastName()
        }
    }

    companion object {
        /**
         * The array order is the index that is posted and read from preferences, so reordering
         * these arrays changes what stored indexes mean.
         */
        private val DEFINITIONS = arrayOf("高清", "标清")
        private val MSG_SIZES = arrayOf("标准", "大号")
    }
}
