/*
 * Shows a live room's chat messages in a scrolling list, first loading past messages from the
 * server and then taking new ones through addMessage. New messages pass through a queue that a
 * background thread drains, handing each one to the main thread to be added to the adapter. The
 * list is moved out of the way when the keyboard opens for the send dialog and moved back when it
 * closes. The list is also resized on rotation, and tapping a message can mute its author, toggle
 * the text size or open the music dialog. setLiveInit must be called before the initial message
 * request returns, because its callback reads liveInit.
 */
package com.rensatro.tklive.activity.pusher

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.adapter.LiveMessageAdapter
import com.rensatro.tklive.common.KeyboardVisibilityEvent
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.ViewItemListener
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.dialog.MessageInputDialog
import com.rensatro.tklive.dialog.MusicDialog
import com.rensatro.tklive.fragment.BaseFragment
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.ChatMsg
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.model.MsgContent
import com.rensatro.tklive.util.PrefsHelper
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONException
import org.json.JSONStringer

class ChildViewMessageFragment : BaseFragment() {

    private lateinit var rootView: View
    /**
     * translationY of the list saved when the keyboard opens, so the list can go back to it when
     * the keyboard closes.
     */
    private var savedTranslationY = 0f
    private lateinit var rvMessage: RecyclerView
    private lateinit var messageAdapter: LiveMessageAdapter
    /**
     * Set by showSendDialog; while false, the keyboard listener ignores keyboard changes.
     */
    private var inputShowing = false
    private lateinit var liveInit: LiveInit
    private var dialog: MessageInputDialog? = null
    /**
     * One welcome message instance is reused, so that updateDefaultMessage can later remove
     * exactly the item that was added.
     */
    private var defaultMsg: ChatMsg? = null
    /**
     * Becomes true when the queue consumer is started and false again in onDestroyView, so the
     * next addMessage after a new view starts it again.
     */
    private var subscribed = false
    private val messageQueue = MessageQueue()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        val guideline: Guideline = view.findViewById(R.id.guidelineH)
        rvMessage = view.findViewById(R.id.recyclerView)
        initMessageList()
    }

    private val itemChildClickListener: LiveMessageAdapter.ChildClickListener = object : LiveMessageAdapter.ChildClickListener {
        override fun onChildClick(chatMsg: ChatMsg) {
            // Mute is offered only for messages not from the "official" sender id and not from the
            // current user's stored id.
            if (!TextUtils.equals(chatMsg.user_id, "official")
                && !TextUtils.equals(
                    chatMsg.user_id,
                    PrefsHelper.getPref("user_id", "")
                )
            ) {
                showMuteConfirm(chatMsg.name, chatMsg.user_id)
            }
        }
    }

    // A double tap toggles the text size; a single tap on a music hint opens the music dialog.
    private val itemClickListener = object : ViewItemListener<ChatMsg> {
        private var lastClickTime = 0L

        override fun onViewEvent(view: View, data: ChatMsg?, position: Int) {
            var currentClickTime = System.currentTimeMillis()
            // Two taps within 600 ms count as a double tap. After a double tap the stored time is
            // set to 0, so a third quick tap counts as a single tap. For example, taps at 1000 and
            // 1400 toggle the size, and a tap at 1700 is compared with 0, not 1400.
            val doubleClick = (currentClickTime - lastClickTime) <= 600
            if (doubleClick) {
                toggleMsgSize()
                currentClickTime = 0L
            } else {
                showMusicDialog(data)
            }
            lastClickTime = currentClickTime
        }

        private fun showMusicDialog(data: ChatMsg?) {
            // A null message or a message of any other type opens nothing.
            val isMusicEvent = data?.msg?.type == MsgContent.MSG_TYPE_LOCAL_MUSIC
            if (isMusicEvent) {
                MusicDialog().show(childFragmentManager, "javaClass")
            }
        }
    }

    private fun toggleMsgSize() {
        messageAdapter.setLargeText(!messageAdapter.isLargeText)
        // Stores 1 for large and 0 for normal; initMessageList reads this value back when the view
        // is created.
        PrefsHelper.putPref("live_msg_size", (if (messageAdapter.isLargeText) 1 else 0))
    }

    /**
     * Keeps only text, share, music and reward messages that are not restricted. The result starts
     * as a copy and drops rejected items, so the original order is kept and the input list is not
     * changed.
     */
    private fun filterMessages(messages: List<ChatMsg>): List<ChatMsg> {
        val result = ArrayList<ChatMsg>(messages)
        for (msg in messages) {
            val type = msg.msg.type
            when {
                type == MsgContent.MSG_TYPE_TEXT || type == MsgContent.MSG_TYPE_LOCAL_SHARE || type == MsgContent.MSG_TYPE_LOCAL_MUSIC || type == MsgContent.MSG_TYPE_REWARD -> {
                    if (isRestricted(msg)) {
                        result.remove(msg)
                    }
                }
                else -> {
                    result.remove(msg)
                }
            }
        }
        return result
    }

    private fun adjustLayoutForOrientation(isLandscape: Boolean) {
        val lp = rvMessage.layoutParams as ConstraintLayout.LayoutParams
        if (isLandscape) {
            rvMessage.translationY = 0f
            lp.topToBottom = ConstraintLayout.LayoutParams.UNSET
            // In landscape, the list drops its guideline constraint and takes a fixed height of
            // half the app screen height.
            lp.height = ScreenUtils.getAppScreenHeight() / 2
            lp.topMargin = 0
        } else {
            // In portrait, the list is raised by 140 dp and hangs from the guideline with an 8 dp
            // margin and a constraint-driven height.
            rvMessage.translationY = (-SizeUtils.dp2px(140f)).toFloat()
            lp.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            lp.topMargin = SizeUtils.dp2px(8f)
            lp.topToBottom = R.id.guidelineH
        }
        // Reassigning layoutParams makes the changed constraints take effect.
        rvMessage.layoutParams = lp
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustLayoutForOrientation(isLandscape = true)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustLayoutForOrientation(isLandscape = false)
        }
    }

    private fun initMessageList() {
        rvMessage.layoutManager = LinearLayoutManager(requireContext())
        rvMessage.addItemDecoration(TopSpacingDecoration())
        messageAdapter = LiveMessageAdapter(requireContext())
        rvMessage.adapter = messageAdapter
        // Restores the size saved by toggleMsgSize; a missing preference defaults to 0, which
        // means normal size.
        messageAdapter.isLargeText = PrefsHelper.getPref("live_msg_size", 0) == 1
        messageAdapter.setOnItemChildClickListener(itemChildClickListener)
        messageAdapter.setOnItemClickListener(itemClickListener)
    }

    private fun isRestricted(msg: ChatMsg): Boolean {
        // Hides a message only when all three hold: it is not from the current user, its sender
        // cannot speak, and it is marked only_self.
        return !msg.isFromSelf && msg.can_speak == 0 && msg.only_self
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_live_view_message, container, false)
    }

    private fun registerKeyboardListener() {
        KeyboardVisibilityEvent.of(requireActivity())
            .setListener(object : KeyboardVisibilityEvent.KeyboardListener {
                override fun onVisibilityChanged(isOpen: Boolean, keyboardHeight: Int) {
                    if (LiveSession.keyboardAdjustDisabled || !inputShowing) {
                        return
                    }
                    if (isOpen) {
                        // Saved before any offset is applied, so closing the keyboard returns to
                        // the position the list had before typing.
                        savedTranslationY = rvMessage.translationY
                        // The 100 ms delay gives the dialog and keyboard time to lay out before
                        // the list's screen position is measured.
                        rvMessage.postDelayed({
                            val rvLocation = intArrayOf(0, 0)
                            rvMessage.getLocationOnScreen(rvLocation)
                            // extraOffset is how far the keyboard plus the input bar (its height,
                            // or 47 dp if no dialog is shown) reaches above the list's bottom.
                            // Example: a keyboard of 800, a bar of 120, a screen of 2000 and a
                            // list bottom at 1700 give 800+120-300 = 620, so the list moves to
                            // saved-620 minus 10 dp.
                            val extraOffset = keyboardHeight +
                                (dialog?.getParentView()?.height ?: DensityUtils.dp2px(47)) -
                                (ScreenUtils.getScreenHeight() - (rvLocation[1] + rvMessage.height))
                            LogUtils.i(location[1], rvLocation[1], extraOffset, savedTranslationY)
                            location[1] - rvLocation[1]
                            translateRvTo((savedTranslationY - extraOffset - DensityUtils.dp2px(10)).toInt())
                            rvMessage.scrollToPosition(messageAdapter.itemCount - 1)
                        }, 100L)
                    } else {
                        translateRvTo(savedTranslationY.toInt())
                        // A closing keyboard also closes the input dialog and turns keyboard
                        // handling off until the next showSendDialog.
                        dialog?.dismiss()
                        inputShowing = false
                    }
                }
            })
    }

    private fun loadMessages() {
        // Requests barrage messages using fixed paging ids of 0 and a private flag of "2".
        val params = LiveSession.buildParams()
        params["type"] = "1"
        params["new_id"] = "0"
        params["old_id"] = "0"
        params["is_private"] = "2"
        params["mqtt_device"] = "App"
        ApiClient.getInstance().createService(Api::class.java)
            .getBarrageMessages(params)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<ListModel<ChatMsg>>() {
                override fun onSuccess(result: ListModel<ChatMsg>) {
                    val messages = result.list
                    // Official intro and welcome messages are added after the server list, and
                    // only when their text is not blank. They use the "official" sender id, so
                    // tapping them never offers mute.
                    if (!liveInit.content.isNullOrBlank()) {
                        val msg = ChatMsg.createMessage("0", MsgContent.MSG_TYPE_TEXT)
                        msg.user_id = "official"
                        msg.name = "直播介绍"
                        msg.msg.content = liveInit.content
                        messages.add(msg)
                    }
                    if (!liveInit.welcome.isNullOrBlank()) {
                        val msg = ChatMsg.createMessage("0", MsgContent.MSG_TYPE_TEXT)
                        msg.user_id = "official"
                        msg.name = "官方提醒"
                        msg.msg.content = liveInit.welcome
                        messages.add(msg)
                    }
                    // The share hint is always added last; it still passes through filterMessages
                    // like the server messages.
                    val msg = ChatMsg.createMessage("0", MsgContent.MSG_TYPE_LOCAL_SHARE)
                    msg.msg.content = "分享到微信，增加直播间人气"
                    messages.add(msg)
                    messageAdapter.addAll(filterMessages(messages))
                    rvMessage.scrollToPosition(messageAdapter.itemCount - 1)
                }
            })
    }

    private fun sendMessage(content: String) {
        val json = JSONStringer()
        // Builds a JSON object of the form {"type":1,"content":...}; if building fails, the stack
        // trace is printed and the request is still sent.
        try {
            json.`object`()
                .key("type").value(1L)
                .key("content").value(content)
                .endObject()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val params = LiveSession.buildParams()
        params["msg"] = json.toString()
        params["is_private"] = "2"
        ApiClient.getInstance().createService(Api::class.java)
            .addLive(params)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<BaseResult>() {
                override fun onFailure(e: Exception) {
                    ToastUtils.showShort("发送失败")
                }

                override fun onSuccess(result: BaseResult) {
                    // After a successful send, the keyboard is hidden and the input dialog is
                    // closed. This also lets the keyboard listener restore the list position.
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.hideSoftInputFromWindow(rootView.windowToken, 0)
                    if (dialog != null) {
                        dialog?.dismiss()
                    }
                    ToastUtils.showShort("发送成功")
                }
            })
    }

    private fun requestBanUser(params: Map<String, String>) {
        ApiClient.getInstance().createService(Api::class.java)
            .setCanTalk(params)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(MutedUserCallback())
    }

    private fun showMuteConfirm(userName: String, userId: String) {
        val message = "确定禁言: $userName?\n" +
                "禁言后，Ta可在直播间发消息，但其他用户均看不见Ta发的消息。"
        val dialog = MessageDialog(requireContext())
        dialog.setMessage(message)
        // On confirm, can_speak is set to "0" for the chosen user id, and the result goes to
        // MutedUserCallback.
        dialog.setConfirmButton("确定") { dialogInterface, which ->
            dialogInterface.dismiss()
            val params = LiveSession.buildParams()
            params["set_user_id"] = userId
            params["can_speak"] = "0"
            requestBanUser(params)
        }.setCancelButton("取消", null).show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The keyboard listener is registered before the history is loaded. Both need the
        // activity, so they run here and not in onViewCreated.
        registerKeyboardListener()
        loadMessages()
    }

    // Hands queued messages to the main thread, at most one every 600 ms.
    private class MessageQueue {

        private var threadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        private var running: Boolean = false
        /**
         * Holds up to 50 messages; offer returns false and the message is dropped when the queue
         * is full.
         */
        private val queue = ArrayBlockingQueue<ChatMsg>(50)
        private val handler = Handler(Looper.getMainLooper())

        fun enqueue(msg: ChatMsg) {
            queue.offer(msg)
        }

        fun stop() {
            running = false
            // shutdownNow interrupts the worker whether it is asleep or blocked in take. The
            // InterruptedException ends consumeLoop.
            threadExecutor.shutdownNow()
        }

        fun start(callback: (ChatMsg) -> Unit) {
            if (!running) {
                running = true
                // An executor stopped by stop cannot accept tasks, so start replaces it before a
                // restart.
                if (threadExecutor.isShutdown) {
                    threadExecutor = Executors.newSingleThreadExecutor()
                }
                threadExecutor.execute {
                    consumeLoop(callback)
                }
            }
        }

        private fun consumeLoop(callback: (ChatMsg) -> Unit) {
            try {
                while (running) {
                    // The sleep before each take spaces deliveries at least 600 ms apart. take
                    // then blocks while the queue is empty.
                    Thread.sleep(600)
                    val msg = queue.take()
                    // The callback touches views, so it is posted to the main looper instead of
                    // being run on the worker thread.
                    handler.post {
                        callback(msg)
                    }
                }
            } catch (e: InterruptedException) {
            }
        }
    }

    fun addMessage(msg: ChatMsg) {
        // Restricted messages are dropped before queuing, using the same rule as filterMessages.
        if (isRestricted(msg)) {
            return
        }
        if (!subscribed)
            subscribeMessages()
        messageQueue.enqueue(msg)
    }

    private fun subscribeMessages() {
        subscribed = true
        messageQueue.start { msg ->
            val autoScroll = !rvMessage.canScrollVertically(1)
            messageAdapter.addItem(msg)
            if (autoScroll)
                rvMessage.scrollToPosition(messageAdapter.itemCount - 1)
        }
    }

    fun getAllMessages(): List<ChatMsg> {
        // Returns the adapter's item list as held by the adapter.
        return messageAdapter.items
    }

    fun setLargeText(large: Boolean) {
        messageAdapter.isLargeText = large
    }

    override fun onDestroyView() {
        // Stopping the queue here ends the worker thread and its posts to views that are being
        // destroyed.
        messageQueue.stop()
        subscribed = false
        super.onDestroyView()
    }

    private fun translateRvTo(resultTy: Int) {
        // Animates translationY to the given pixel value over 300 ms.
        ViewCompat.animate(rvMessage)
            .translationY(resultTy.toFloat())
            .setDuration(300).start()
    }

    private fun showWelcomeMessage() {
        if (defaultMsg == null) {
            val msg = ChatMsg.createMessage("0", MsgContent.MSG_TYPE_LOCAL_MUSIC)
            msg.msg.content = "观众正在赶来，放个音乐暖暖场吧"
            defaultMsg = msg
        }
        // Goes through addMessage, so the hint is queued and spaced like any other incoming
        // message.
        addMessage(defaultMsg!!)
    }

    fun updateDefaultMessage(hasJoined: Boolean) {
        // Does nothing unless the music hint is enabled in LiveSession.
        if (!LiveSession.musicHintEnabled) {
            return
        }
        if (hasJoined) {
            // If no welcome message was ever created, there is nothing to remove and the call
            // returns.
            messageAdapter.removeItem(defaultMsg ?: return)
        } else {
            showWelcomeMessage()
        }
    }

    fun setLiveInit(liveInit: LiveInit) {
        this.liveInit = liveInit
    }

    fun setRvVisible(visible: Boolean) {
        rvMessage.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Screen position of the list, filled in when the send dialog opens and read by the keyboard
     * listener.
     */
    private val location = intArrayOf(0, 0)

    fun showSendDialog() {
        // Turns on keyboard handling for this input session; it is reset when the keyboard closes.
        inputShowing = true
        rvMessage.getLocationOnScreen(location)
        dialog = MessageInputDialog(requireContext())
        // The send button sends whatever text the dialog currently holds, as a string.
        dialog?.setSendClickListener(View.OnClickListener { sendMessage(dialog?.getMessage().toString()) })
        dialog?.show()
    }

    fun resetMessageListPosition() {
        // Moves the list back to zero translation, then shows the music hint unless LiveSession
        // says to skip it.
        translateRvTo(0)
        if (!LiveSession.skipMusicHint) {
            showWelcomeMessage()
        }
    }
}
