/*
 * Decodes each MQTT chat message for the live pusher screen and routes it by type to the activity,
 * its fragments and its plugins. On every connection change the handler subscribes to its topics
 * again. Most branches update the top info bar, the chat list or the floating panel. Some also
 * write counts or activity data into the activity's liveInit, and a few hand control back to the
 * activity to stop the live or to show a ban or kick. Several types carry nested JSON in content
 * or list, which is parsed a second time.
 */
package com.rensatro.tklive.activity.pusher

import android.text.TextUtils
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.model.ActivityInit
import com.rensatro.tklive.model.Anchor
import com.rensatro.tklive.model.ChatMsg
import com.rensatro.tklive.model.LevInfo
import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.model.MsgContent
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
        // The connected flag is ignored, so a subscribe is sent for both true and false, with 0
        // for every QoS entry.
        MqttManager.getInstance().subscribe(topics, intArrayOf(0, 0))
    }

    override fun messageArrived(topic: String, message: MqttMessage) {
        // The payload bytes are decoded as UTF-8 JSON into a ChatMsg, and its type then selects
        // exactly one branch.
        val chatMsg = GsonUtils.fromJson(
            String(
                message.payload,
                Charsets.UTF_8
            ), ChatMsg::class.java
        )
        // Types with no branch of their own fall to else, which feeds the plugins, the chat list
        // and the showy fragment.
        when (chatMsg.msg.type) {
            // 类型17的消息不处理
            MsgContent.MSG_TYPE_ROLLBACK_MESSAGE -> {}

            20 -> {
                activity.stopLiveAndShowCover()
            }

            // Each text message reaches both the chat list, which is skipped when that fragment is
            // null, and the screen-capture plugin.
            MsgContent.MSG_TYPE_TEXT -> {
                activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
                activity.mScreenCapturePlugin.addChatMessage(chatMsg)
            }

            MsgContent.MSG_TYPE_LIVE_FORCE_STOP -> {
                activity.showBanMessage(chatMsg)
            }

            MsgContent.MSG_TYPE_LIVE_ATTENTION -> {
                // The liveInit writes are skipped when liveInit is null, but the top bar still
                // shows the fans and popularity counts.
                activity.liveInit?.popularity = chatMsg.msg.popularity
                activity.mLiveViewFragment.getTopInfoFragment().setCounts(
                    chatMsg.msg.fansNum,
                    chatMsg.msg.popularity
                )
                activity.liveInit?.spectator = chatMsg.msg.userCount
                activity.liveInit?.spectator_online = chatMsg.msg.online
            }

            MsgContent.MSG_TYPE_LIVE_ZAN -> {
                // The count is shown as text, so a num of 42 becomes "42".
                activity.mLiveViewFragment.getTopInfoFragment().setLikeCount(chatMsg.msg.num.toString())
            }

            MsgContent.MSG_TYPE_RED_ENVELOPE_COUNT -> {
                activity.mLiveViewFragment.getFloatingFragment()?.showRedEnvelopeFlag(chatMsg)
            }

            MsgContent.MSG_TYPE_LEV -> {
                // Here content is itself a JSON string, parsed a second time into LevInfo.
                val info = GsonUtils.fromJson(chatMsg.msg.content, LevInfo::class.java)
                activity.mLiveViewFragment.getTopInfoFragment().setUserLevel(info)
            }

            MsgContent.MSG_TYPE_LIVE_STOP -> {
                activity.handleKickMessage(chatMsg)
            }

            MsgContent.MSG_TYPE_ADD_FANS -> {
                activity.mLiveViewFragment.getTopInfoFragment().setGangTotal(chatMsg.msg.num)
                activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
            }

            MsgContent.MSG_TYPE_LIVE_LINK_JOIN, MsgContent.MSG_TYPE_LIVE_LINK_LEAVE -> {
                activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
            }

            MsgContent.MSG_TYPE_LIVE_ONLINE_USER -> {
                val displayUsers = LiveInit.DisplayUsers()
                // The list arrives as a JSON string and is parsed into an ArrayList of UserInfo.
                // The VIP branch below uses the same shape.
                displayUsers.list = GsonUtils.fromJson<List<UserInfo>>(
                    chatMsg.msg.list,
                    object : TypeToken<ArrayList<UserInfo>>() {}.type
                )
                // The total comes from its own field and not from the list size, so the top bar
                // can show more users than the list holds.
                displayUsers.total = chatMsg.msg.total.toInt()
                activity.mLiveViewFragment.getTopInfoFragment().setOnlineUsers(displayUsers)
            }

            MsgContent.MSG_TYPE_LIVE_VIP_USER -> {
                val displayUsers = LiveInit.DisplayUsers()
                displayUsers.list = GsonUtils.fromJson<List<UserInfo>>(
                    chatMsg.msg.list,
                    object : TypeToken<ArrayList<UserInfo>>() {}.type
                )
                displayUsers.total = chatMsg.msg.total.toInt()
                activity.mLiveViewFragment.getTopInfoFragment().setVipUsers(displayUsers)
            }

            MsgContent.MSG_TYPE_LIVE_UNION_ANCHOR -> {
                // Both an empty content and unparsable JSON give a null anchor, and that null is
                // still passed to setAnchor.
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

            MsgContent.MSG_TYPE_COMMODITY_STICK -> {
                activity.mLiveViewFragment.getFloatingFragment()?.handleCommodityMessage(chatMsg)
            }

            MsgContent.MSG_TYPE_LIVE_MATCH_INFO -> {
                // This branch needs liveInit to be set, because the !! throws when it is null. The
                // attention branch skips null instead.
                activity.liveInit!!.activity = GsonUtils.fromJson(
                    chatMsg.msg.content,
                    ActivityInit::class.java
                )
                activity.mLiveViewFragment.getTopInfoFragment().refreshActivityInfo()
            }

            else -> {
                // The plugins see unmatched types only when plugins are enabled, but the showy
                // fragment below gets them either way.
                if (LiveSession.pluginEnabled) {
                    activity.mPKPlugin.onChatMessage(chatMsg)
                    activity.mMeetingPlugin.onChatMsg(chatMsg)
                }

                val type = chatMsg.msg.type
                // Of the unmatched types, only welcome, reward and buy messages are added to the
                // chat list.
                if (type == MsgContent.MSG_TYPE_WELCOME || type == MsgContent.MSG_TYPE_REWARD || type == MsgContent.MSG_TYPE_BUY) {
                    activity.mLiveViewFragment.getMessageFragment()?.addMessage(chatMsg)
                }
                activity.mLiveViewFragment.getShowyFragment()?.handleShowyMessage(chatMsg)
            }
        }
    }
}
