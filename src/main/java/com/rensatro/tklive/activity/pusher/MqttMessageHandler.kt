package com.rensatro.tklive.activity.pusher

import android.text.TextUtils
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.model.ActivityInit
import com.rensatro.tklive.model.Anchor
import com.rensatro.tklive.model.ChatMsg
import com.rensatro.tklive.model.LevInfo
import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.model.UserInfo
import com.rensatro.tklive.mqtt.MqttListener
import com.rensatro.tklive.mqtt.MqttManager
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import org.eclipse.paho.client.mqttv3.MqttMessage

class MqttMessageHandler internal constructor(
    private val topics: Array<String>,
    private val activity: LivePusherActivity
) : MqttListener {
    // 连接状态变化后重新订阅主题
    override fun onConnectionChanged(connected: Boolean) {
        MqttManager.getInstance().subscribe(topics, intArrayOf(0, 0))
    }

    override fun messageArrived(topic: String, message: MqttMessage) {
        val chatMsg = GsonUtils.fromJson(
            String(
                message.payload,
                Charsets.UTF_8
            ), ChatMsg::class.java
        )
        when (chatMsg.msg.type) {
            // 类型17的消息不处理
            17 -> {}

            20 -> {
                activity.stopLiveAndShowCover()
            }

            1 -> {
                activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
                activity.mScreenCapturePlugin.addChatMessage(chatMsg)
            }

            54 -> {
                activity.showBanMessage(chatMsg)
            }

            58 -> {
                activity.liveInit?.popularity = chatMsg.msg.popularity
                activity.mLiveViewFragment.getTopInfoFragment().setCounts(
                    chatMsg.msg.fansNum,
                    chatMsg.msg.popularity
                )
                activity.liveInit?.spectator = chatMsg.msg.userCount
                activity.liveInit?.spectator_online = chatMsg.msg.online
            }

            47 -> {
                activity.mLiveViewFragment.getTopInfoFragment().setLikeCount(chatMsg.msg.num.toString())
            }

            55 -> {
                activity.mLiveViewFragment.getFloatingFragment()?.showRedEnvelopeFlag(chatMsg)
            }

            73 -> {
                val info = GsonUtils.fromJson(chatMsg.msg.content, LevInfo::class.java)
                activity.mLiveViewFragment.getTopInfoFragment().setUserLevel(info)
            }

            49 -> {
                activity.handleKickMessage(chatMsg)
            }

            74 -> {
                activity.mLiveViewFragment.getTopInfoFragment().setGangTotal(chatMsg.msg.num)
                activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
            }

            79, 80 -> {
                activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
            }

            82 -> {
                val displayUsers = LiveInit.DisplayUsers()
                displayUsers.list = GsonUtils.fromJson<List<UserInfo>>(
                    chatMsg.msg.list,
                    object : TypeToken<ArrayList<UserInfo>>() {}.type
                )
                displayUsers.total = chatMsg.msg.total.toInt()
                activity.mLiveViewFragment.getTopInfoFragment().setOnlineUsers(displayUsers)
            }

            81 -> {
                val displayUsers = LiveInit.DisplayUsers()
                displayUsers.list = GsonUtils.fromJson<List<UserInfo>>(
                    chatMsg.msg.list,
                    object : TypeToken<ArrayList<UserInfo>>() {}.type
                )
                displayUsers.total = chatMsg.msg.total.toInt()
                activity.mLiveViewFragment.getTopInfoFragment().setVipUsers(displayUsers)
            }

            83 -> {
                val anchor = if (!TextUtils.isEmpty(chatMsg.msg.content)) try {
                    GsonUtils.fromJson(
                        chatMsg.msg.content,
                        Anchor::class.java
                    )
                } catch (e: Exception) {
                    null
                } else null
                activity.mLiveViewFragment.getFloatingFragment()?.setAnchor(anchor)
            }

            57 -> {
                activity.mLiveViewFragment.getFloatingFragment()?.handleCommodityMessage(chatMsg)
            }

            84 -> {
                activity.liveInit!!.activity = GsonUtils.fromJson(
                    chatMsg.msg.content,
                    ActivityInit::class.java
                )
                activity.mLiveViewFragment.getTopInfoFragment().refreshActivityInfo()
            }

            else -> {
                if (LiveSession.pluginEnabled) {
                    activity.mPKPlugin.onChatMessage(chatMsg)
                    activity.mMeetingPlugin.onChatMsg(chatMsg)
                }

                val type = chatMsg.msg.type
                if (type == 10 || type == 71 || type == 15) {
                    activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
                }
                activity.mLiveViewFragment.getShowyFragment()?.handleShowyMessage(chatMsg)
            }
        }
    }
}
