/*
 * Runs the host's side of a live room: it pushes the camera or screen through a TXLivePusher or,
 * when the room relays another stream, plays that stream through a TXLivePlayer into the same
 * video view. onCreate copies the LiveRoom from the intent into LiveSession and requests LiveInit.
 * Only after that request succeeds does it attach LiveBaseViewFragment and subscribe to MQTT, so
 * mLiveViewFragment is unset until then. Going live is a chain: startPushing connects to rtmp_url,
 * the pusher's handshake event calls sendRepayParams, and that calls the start-live API, whose
 * success sets LiveSession.isLiving and starts a Handler-driven status check. Child fragments
 * reach this activity through EventBus codes handled in onEvent, and the More popup dispatches on
 * MoreItem.type; the stop paths clear the pusher and ask the stop-live API for a LiveResult.
 */
package com.rensatro.tklive.activity.pusher

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.TKApplication
import com.rensatro.tklive.activity.BaseActivity
import com.rensatro.tklive.activity.LiveEndActivity
import com.rensatro.tklive.activity.LiveSettingActivity
import com.rensatro.tklive.activity.PlaybackActivity
import com.rensatro.tklive.activity.plugin.LivePkPlugin
import com.rensatro.tklive.activity.plugin.MeetingPlugin
import com.rensatro.tklive.activity.plugin.ScreenCapturePlugin
import com.rensatro.tklive.activity.web.CommonWebActivity
import com.rensatro.tklive.beauty.config.MotionPopupWindow
import com.rensatro.tklive.beauty.effect.BeautyPopup
import com.rensatro.tklive.common.Alert
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.SensorOrientationController
import com.rensatro.tklive.databinding.ActivityLivePusherBinding
import com.rensatro.tklive.dialog.LiveMorePopup
import com.rensatro.tklive.dialog.MessageDialog
import com.rensatro.tklive.dialog.MusicDialog
import com.rensatro.tklive.dialog.MuteUserListDialog
import com.rensatro.tklive.dialog.RedEnvelopeConfigDialog
import com.rensatro.tklive.dialog.ShareDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.http.ErrorResponseInterceptor
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.BaseResult
import com.rensatro.tklive.model.ChatMsg
import com.rensatro.tklive.model.CommonResult
import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.model.LiveResult
import com.rensatro.tklive.model.LiveRoom
import com.rensatro.tklive.model.MoreItem
import com.rensatro.tklive.mqtt.MqttManager
import com.rensatro.tklive.push.PushManager
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper
import com.rensatro.tklive.util.PushConfigHelper
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.http.ServerException
import com.landalin.xlib.progress.ProgressManager
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.concurrent.TimeUnit

/**
 * 推流
 */
class LivePusherActivity : BaseActivity(), EventReceiver {

    /**
     * Inflated in initBinding; getContentView returns its root, and all view access goes through
     * it.
     */
    internal lateinit var mBinding: ActivityLivePusherBinding
    /**
     * Room data read once in readLiveInfo from the "LiveInfo" extra; its ids are also copied into
     * LiveSession, which LiveSession.buildParams uses for every request here.
     */
    internal lateinit var mLiveInfo: LiveRoom
    /**
     * Server configuration for the room, null until fetchLiveInit succeeds; reads here use safe
     * calls or defaults, except addLiveFragment, which runs only from that success callback.
     */
    internal var liveInit: LiveInit? = null
    /**
     * Filled by fetchLiveResult from the stop-live response; handleBackPress uses its presence to
     * choose between asking to end and going straight to the result page.
     */
    internal var liveResult: LiveResult? = null
    /**
     * Null in relay mode and before initPusher, so callers go through safe calls or an early
     * return.
     */
    internal var pusher: TXLivePusher? = null
    /**
     * Exists only in relay mode: built by initPlayer and cleared by releasePlayer.
     */
    private var player: TXLivePlayer? = null
    internal lateinit var mOrientationHelper: SensorOrientationController
    internal lateinit var mPKPlugin: LivePkPlugin
    internal lateinit var mMeetingPlugin: MeetingPlugin
    internal lateinit var mScreenCapturePlugin: ScreenCapturePlugin
    internal lateinit var mBeautyPopupWindow: BeautyPopup
    private lateinit var mMotionPopupWindow: MotionPopupWindow
    internal lateinit var mLiveViewFragment: LiveBaseViewFragment
    internal var offlineCheckCount = 0
    /**
     * Set in onPause and cleared at the end of onResume, so onResume can tell a return from the
     * background apart from the first resume after onCreate.
     */
    private var wasPaused = false
    /**
     * The live-ended dialog currently on screen, kept so showLiveEndedDialog does not stack a
     * second one; its dismiss listener clears it.
     */
    private var dialog: MessageDialog? = null
    /**
     * Lazy, so the Alert is built only when the first network warning arrives.
     */
    internal val networkAlert: Alert by lazy { Alert() }
    /**
     * Lazy, so it is built on first use, after liveComponents (declared below) has been
     * initialised.
     */
    internal val beautyController: BeautyController by lazy { BeautyController(liveComponents) }
    /**
     * Starts on the front camera and only switchCamera flips it; it decides whether the saved
     * mirror setting applies.
     */
    private var frontCamera = true

    /**
     * Handed to the plugins and to beautyController; each getter reads the activity's fields at
     * call time, so callers see a pusher that was recreated or set to null.
     */
    internal val liveComponents: LiveComponents = object : LiveComponents {
        override fun getPreviewView(): TXCloudVideoView = mBinding.videoView

        override fun getPusher(): TXLivePusher? = this@LivePusherActivity.pusher

        override fun getPushConfig(): TXLivePushConfig? = this@LivePusherActivity.pusher?.config
    }

    /**
     * Created while the activity is constructed, so it binds to that thread's Looper (the main
     * thread); every message goes to handleMessage.
     */
    private val messageHandler = Handler {
        handleMessage(it)
    }

    /**
     * Set on each new pusher in initPusher and removed in stopPusher, so events stop arriving once
     * teardown begins.
     */
    private val pushListener = object : ITXLivePushListener {

        override fun onNetStatus(bundle: Bundle) {
            Log.i("TXLiveNetStatus", bundle.toString())
            // getInt returns 0 for a missing key, so a sparse status bundle shows zeros in the
            // speed view instead of failing.
            val videoBitrate = bundle.getInt("VIDEO_BITRATE")
            val audioBitrate = bundle.getInt("AUDIO_BITRATE")
            val netSpeed = bundle.getInt("NET_SPEED", 0)
            mLiveViewFragment.getTopInfoFragment()
                .updateSpeed(videoBitrate, audioBitrate, netSpeed)
        }

        override fun onPushEvent(event: Int, bundle: Bundle) {
            // Codes are matched literally; some negative ones end the live or drive the
            // screen-capture plugin, and the rest only log or show a notice.
            when (event) {
                -1312 -> ToastUtils.showShort("screen capture switch display failed")
                1007 -> {
                    val message = bundle.getString("EVT_MSG")
                    Log.i("TXLivePushEvent", message ?: "")
                    // On event 1007 the beauty level currently chosen in the popup is applied
                    // again through beautyController.
                    beautyController.applyLevel(mBeautyPopupWindow.manager.currentLevel)
                }
                // Shows a banner at the top asking the host to change networks, kept up for 5000
                // ms.
                1101 -> networkAlert.show(
                    this@LivePusherActivity,
                    Gravity.TOP,
                    "你的网络环境不佳，请尽快更换网络，保证正常直播",
                    5000
                )
                -1310 -> ToastUtils.showShort("录屏受到干扰!!!")
                -1309 -> mScreenCapturePlugin.showUnsupportedDialog()
                -1308 -> mScreenCapturePlugin.onCaptureError()
                -1307 -> {
                    // The pusher is stopped first (which also clears isLiving), then the stop-live
                    // result is requested, then a dialog whose confirm finishes the activity.
                    stopPusher()
                    fetchLiveResult()
                    showLiveEndedDialog("请检查网络连接是否正常")
                }
                // 已经成功连接到推流服务器
                1001 -> Log.i(
                    "TXLivePushEvent",
                    "已经成功连接到腾讯云推流服务器, $bundle"
                )
                // 与服务器握手完毕,一切正常，准备开始推流
                1002 -> {
                    Log.i(
                        "TXLivePushEvent",
                        "与服务器握手完毕,一切正常，准备开始推流, $bundle"
                    )
                    // The start-live API is called here after the handshake, not when startPusher
                    // returns; sendRepayParams returns early once isLiving is set, so a repeated
                    // handshake does not start the live twice.
                    sendRepayParams()
                }
                1003 -> Log.i(
                    "TXLivePushEvent",
                    "推流器已成功打开摄像头（Android部分手机这个过程需要1-2秒）, $bundle"
                )
                1004 -> {
                    // Screen capture has begun: the plugin updates its state, and the bottom bar
                    // switches to screen-record mode.
                    mScreenCapturePlugin.onCaptureStarted()
                    mLiveViewFragment.getBottomFragment().setScreenRecordMode(true, true)
                }
                else -> {
                    Log.e("TXLivePushEvent", "Event=$event,  $bundle")
                    // These three codes end the live the same way as -1307 but with a different
                    // message; any other unmatched event is only logged.
                    if (event == -1313 || event == -1302 || event == -1301) {
                        stopPusher()
                        fetchLiveResult()
                        showLiveEndedDialog("直播推流异常，请重新开播")
                    }
                }
            }
        }
    }

    private val dialogItemListener = object : LiveMorePopup.OnItemEventListener {
        override fun onItemClick(dialog: LiveMorePopup, item: MoreItem) {
            // Dispatches on MoreItem.type; types with no branch, including the toggle types 7 and
            // 16, fall through to the dismiss at the end.
            when (item.type) {
                0 -> {
                    mPKPlugin.showLinkList()
                }
                1 -> {
                    mLiveViewFragment.getMessageFragment()?.showSendDialog()
                }
                6 -> {
                    // Marks that a sub-page is opening, so onPause keeps pushing and onResume
                    // skips the status check; onResume clears it again.
                    LiveSession.isSubPageOpen = true
                    val bundle = Bundle()
                    bundle.putParcelable("LiveInfo", mLiveInfo)
                    bundle.putParcelable(
                        "Flux",
                        mLiveViewFragment.getTopInfoFragment().fluxInfo
                    )
                    // If liveInit has not loaded, the settings page gets visitor speak 1 and
                    // manager speak 0.
                    bundle.putInt("VisitorSpeak", liveInit?.visitor_speak ?: 1)
                    bundle.putInt("visitor_manager_speak", liveInit?.visitor_manager_speak ?: 0)
                    ActivityUtils.startActivity(
                        bundle,
                        this@LivePusherActivity,
                        LiveSettingActivity::class.java
                    )
                }
                3 -> {
                    // A check-only fans notice is allowed while live in this app, or when the room
                    // has live_status 1 and push_device 1; every other case only shows the "not
                    // live yet" toast.
                    if (LiveSession.isLiving) {
                        requestFansNotice(true)
                    } else if (mLiveInfo.live_status == 1) {
                        if (mLiveInfo.push_device == 1) {
                            requestFansNotice(true)
                        } else {
                            ToastUtils.showShort("开播后才可通知粉丝")
                        }
                    } else {
                        ToastUtils.showShort("开播后才可通知粉丝")
                    }
                }
                4 -> {
                    mLiveViewFragment.getFloatingFragment()?.openADCategory()
                }
                2 -> {
                    // Posts SHARE with no value, so the share branch in onEvent falls back to
                    // false for background dimming.
                    EventBus.sender(EventCodes.SHARE).post()
                }
                5 -> {
                    MuteUserListDialog.newInstance().show(
                        this@LivePusherActivity.supportFragmentManager,
                        "MuteUserListDialog"
                    )
                }
                9 -> {
                    val captureModeDialog = MessageDialog(this@LivePusherActivity)
                    // The dialog offers the opposite of the current mode: during screen capture it
                    // offers a return to the camera, and otherwise it offers screen capture.
                    // Nothing changes until the user confirms.
                    if (LiveSession.isScreenCapture) {
                        captureModeDialog.setTitle("开始视频直播")
                        captureModeDialog.setMessage("将开启摄像头直播。")
                        captureModeDialog.setConfirmButton("确定") { v, _ ->
                            v.dismiss()
                            mScreenCapturePlugin.stopCapture()
                            mLiveViewFragment.getBottomFragment().setScreenRecordMode(false, true)
                        }.setCancelButton("取消", null)
                    } else {
                        captureModeDialog.setTitle("开始录屏直播")
                        captureModeDialog.setMessage("将截取手机屏幕上显示的所有内容直播。")
                        captureModeDialog.setConfirmButton("确定") { v, _ ->
                            v.dismiss()
                            mScreenCapturePlugin.onStartRequested()
                        }.setCancelButton("取消", null)
                    }
                    captureModeDialog.show()
                }
                10 -> {
                    RedEnvelopeConfigDialog().show(
                        this@LivePusherActivity.supportFragmentManager,
                        "RedEnvelopeConfigDialog"
                    )
                }
                11 -> {
                    LiveSession.isSubPageOpen = true
                    CommonWebActivity.open(
                        this@LivePusherActivity,
                        mLiveInfo.statistic_url,
                        mLiveInfo.id,
                        mLiveInfo.wid,
                        mLiveInfo.group_id,
                        mLiveInfo.unid
                    )
                }
                12 -> {
                    LiveSession.isSubPageOpen = true
                    CommonWebActivity.launch(
                        this@LivePusherActivity,
                        mLiveInfo.order_top_url,
                        mLiveInfo.id,
                        mLiveInfo.wid,
                        mLiveInfo.group_id,
                        mLiveInfo.unid,
                        false
                    )
                }
                13 -> {
                    LiveSession.isSubPageOpen = true
                    this@LivePusherActivity.startActivity(
                        Intent(this@LivePusherActivity, PlaybackActivity::class.java)
                    )
                }
                14 -> {
                    mMeetingPlugin.showLinkDialog()
                }
                15 -> {
                    LiveSession.isSubPageOpen = true
                    CommonWebActivity.launch(
                        this@LivePusherActivity,
                        liveInit?.union_url,
                        mLiveInfo.id,
                        mLiveInfo.wid,
                        mLiveInfo.group_id,
                        mLiveInfo.unid,
                        false
                    )
                }
                17 -> {
                    switchCamera()
                }
            }
            // Runs after every click, whatever the type.
            dialog.dismiss()
        }

        override fun onItemToggle(dialog: LiveMorePopup, item: MoreItem) {
            val type = item.type
            // Type 7 is the mirror toggle. The value is saved to "live_mirror" before it is
            // applied, so startCameraPreview and switchCamera later read the same setting.
            if (type == 7) {
                if (pusher == null) return
                PrefsHelper.putPref("live_mirror", item.isChecked)
                pusher!!.setMirror(item.isChecked)
                if (item.isChecked) {
                    ToastUtils.showShort("观众和你看到的画面是一样的")
                } else {
                    ToastUtils.showShort("观众和你看到的画面是相反的")
                }
            } else if (type == 16) {
                // The dismiss is posted to the decor view instead of being called directly, so it
                // runs after this toggle callback returns.
                window.decorView.post { dialog.dismiss() }
                if (item.isChecked) {
                    // Landscape is locked only when the warning is confirmed; the dialog cannot be
                    // cancelled and has only a confirm button.
                    val landscapeDialog = MessageDialog(this@LivePusherActivity)
                        .setTitleText("切换到横屏直播")
                    landscapeDialog.setMessage("横屏直播时，主播PK、主播连线、房间广告等功能将不可用。")
                    landscapeDialog.setConfirmButton("我知道了") { v, _ ->
                        v.dismiss()
                        mOrientationHelper.lockLandscape()
                        CommonUtils.setWindowSystemUiVisible(window, false)
                    }
                    landscapeDialog.setCancelable(false)
                    landscapeDialog.show()
                } else {
                    // Unchecking returns to portrait at once and shows the system bars again.
                    mOrientationHelper.lockPortrait()
                    CommonUtils.setWindowSystemUiVisible(window, true)
                }
            }
        }
    }

    /**
     * Both getters delegate to mLiveViewFragment, which exists only after fetchLiveInit has
     * succeeded.
     */
    fun getFloatingFragment(): ChildViewFloatingFragment? {
        return mLiveViewFragment.getFloatingFragment()
    }

    fun getMessageFragment(): ChildViewMessageFragment? {
        return mLiveViewFragment.getMessageFragment()
    }

    /**
     * Each plugin shares liveComponents and is registered with BaseActivity through addPlugin;
     * onCreate calls this before any async callback can reach mPKPlugin or mMeetingPlugin.
     */
    private fun initPlugins() {
        mPKPlugin = LivePkPlugin(liveComponents)
        addPlugin(mPKPlugin)
        mMeetingPlugin = MeetingPlugin(liveComponents)
        addPlugin(mMeetingPlugin)
        mScreenCapturePlugin = ScreenCapturePlugin(liveComponents)
        addPlugin(mScreenCapturePlugin)
    }

    /**
     * Does nothing without a player; stops any current playback before starting the new URL.
     */
    private fun startPlayback(url: String) {
        val player = player ?: return
        player.setMute(false)
        if (player.isPlaying) {
            player.stopPlay(true)
        }
        // startPlay reports success with 0; any other result is only logged.
        val result = player.startPlay(url, 1)
        Log.i("tian", "开始播放地址：$url")
        if (result != 0) {
            Log.e("tian", "播放地址 {$url} 失败")
        }
    }

    /**
     * Builds a new player with hardware decoding that renders into the same videoView the pusher
     * preview uses; callers release the old player first.
     */
    private fun initPlayer() {
        val playListener = PlayListener()
        val newPlayer = TXLivePlayer(this)
        newPlayer.enableHardwareDecode(true)
        newPlayer.setRenderMode(0)
        newPlayer.setPlayListener(playListener)
        newPlayer.setPlayerView(mBinding.videoView)
        player = newPlayer
    }

    /**
     * Shows the view and re-applies the saved mirror setting (default true) each time preview
     * starts.
     */
    private fun startCameraPreview() {
        mBinding.videoView.visibility = View.VISIBLE
        pusher?.startCameraPreview(mBinding.videoView)
        pusher?.setMirror(PrefsHelper.getPref("live_mirror", true))
    }

    /**
     * Ear monitoring comes from the saved pref (default off) and is set before PushConfigHelper
     * applies the rest of the config to the new pusher.
     */
    private fun initPusher() {
        val config = TXLivePushConfig().apply {
            enableAudioEarMonitoring(PrefsHelper.getPref("live_ear_monitoring", false))
        }
        pusher = TXLivePusher(this).apply {
            setPushListener(pushListener)
            PushConfigHelper.applyPushConfig(config, this)
        }
    }

    /**
     * Builds start-live params from LiveSession and adds "repay" only when the launching intent
     * carried "RepayType" (-1 means absent); for example, RepayType 2 sends repay="2".
     */
    internal fun sendRepayParams() {
        if (LiveSession.isLiving) return
        val parameters = LiveSession.buildParams()
        val repayType = intent.getIntExtra("RepayType", -1)
        if (-1 != repayType) {
            parameters["repay"] = repayType.toString()
        }
        requestLiveStart(parameters)
    }

    /**
     * The rear camera always pushes unmirrored, and the front camera gets the saved mirror setting
     * back. Example: front → switch → frontCamera false, mirror off; switch again → true, mirror
     * from "live_mirror".
     */
    internal fun switchCamera() {
        val currentPusher = pusher ?: return
        currentPusher.switchCamera()
        frontCamera = !frontCamera
        if (frontCamera) {
            currentPusher.setMirror(PrefsHelper.getPref("live_mirror", true))
        } else {
            currentPusher.setMirror(false)
        }
    }

    /**
     * Switches to relay mode: the pusher and any old player are torn down before the new player is
     * built, so only one renderer uses the video view.
     */
    private fun playRelayedStream(url: String) {
        stopPusher()
        releasePlayer()
        initPlayer()
        startPlayback(url)
        mLiveViewFragment.getBottomFragment().updateLiveState()
    }

    /**
     * The reverse of playRelayedStream: it drops the player, builds a new pusher and starts
     * preview. It does not start pushing; that waits for START_LIVE.
     */
    internal fun startLiveAfterCheck() {
        releasePlayer()
        initPusher()
        startCameraPreview()
        mLiveViewFragment.getBottomFragment().updateLiveState()
        mLiveViewFragment.getBottomFragment().setScreenRecordMode(LiveSession.isScreenCapture)
    }

    /**
     * Statistics are marked for display only when statistic_url is non-empty; after
     * LiveEndActivity opens, the base back handling is called directly, which skips
     * handleBackPress.
     */
    internal fun finishLiveAndShowResult() {
        liveResult?.showStatistics = !TextUtils.isEmpty(mLiveInfo.statistic_url)
        val args = Bundle().apply { putSerializable("Live_Result", liveResult) }
        ActivityUtils.startActivity(args, this, LiveEndActivity::class.java)
        super.onBackPressed()
    }

    /**
     * Asks the server to unbind the relay. Only on success are the relay flags in LiveSession
     * cleared and the camera pusher rebuilt; errors go to ToastErrorObserver.
     */
    private fun stopForwarding() {
        val apiService = ApiClient.getInstance().createService(Api::class.java)
        apiService.unbindTrans(mLiveInfo.id, mLiveInfo.wid, mLiveInfo.group_id)
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers<BaseResult>())
            .subscribe(object : ToastErrorObserver<BaseResult>() {
                override fun onSuccess(result: BaseResult) {
                    ToastUtils.showShort("已停止转播")
                    LiveSession.isBroadcast = false
                    LiveSession.broadcastName = ""
                    startLiveAfterCheck()
                }
            })
    }

    override fun getContentView(): ConstraintLayout
        = mBinding.root

    override fun isImmersionEnabled(): Boolean
        = false

    /**
     * Back goes through handleBackPress so that ending a live needs confirmation.
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    /**
     * Records the orientation in LiveSession before the push orientation is re-applied; any other
     * orientation value leaves the flag unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LiveSession.isLandscape = true
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LiveSession.isLandscape = false
        }
        // In relay mode pusher is null, and both arguments are passed as they are.
        PushConfigHelper.applyHomeOrientation(pusher?.config, pusher)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Push notifications are turned off for this screen; onDestroy turns them back on.
        PushManager.instance.setShowNotification(false)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // In landscape, the system bars are hidden again whenever they become visible.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            if (LiveSession.isLandscape && it == View.SYSTEM_UI_FLAG_VISIBLE) {
                CommonUtils.setWindowSystemUiVisible(window, false)
            }
        }
        // Each registration is bound to the activity lifecycle, and onEvent handles every one of
        // these codes.
        EventBus.registrar(EventCodes.SCREEN_CAPTURE_MODE_CHANGED).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.START_LIVE).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.BOTTOM_MENU_CLICK).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.TRANS_LIVE_CHANGED).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.SHARE).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.VISITOR_SPEAK_CHANGED).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.VISITOR_MANAGER_SPEAK_CHANGED).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.EAR_MONITORING_CHANGED).also { it.bindLifecycle(this); it.register(this) }
        EventBus.registrar(EventCodes.LIVE_SETTING_CHANGED).also { it.bindLifecycle(this); it.register(this) }

        // readLiveInfo must run first because fetchLiveInit builds its params from LiveSession;
        // the init request is async, so its success callback, which uses the plugins, runs after
        // initPlugins.
        readLiveInfo()
        fetchLiveInit()
        mOrientationHelper = SensorOrientationController(this)
        initPlugins()
        // A relay room plays the origin stream, or an empty URL if there is none. Otherwise the
        // camera preview starts, but pushing waits for START_LIVE.
        if (LiveSession.isBroadcast) {
            initPlayer()
            val origin = mLiveInfo.steamUrl?.origin ?: ""
            startPlayback(origin)
        } else {
            initPusher()
            startCameraPreview()
        }
        // The popups are built last; their dismiss listener reaches mLiveViewFragment only when a
        // popup closes.
        initPopupWindows()
    }

    override fun onDestroy() {
        // Teardown order: MQTT, pending status checks (message 1), pusher, player and view, then
        // the shared session state; notifications are restored last.
        MqttManager.getInstance().unsubscribeCurrent()
        MqttManager.getInstance().disconnect()
        messageHandler.removeMessages(1)
        stopPusher()
        releasePlayer()
        mBinding.videoView.onDestroy()
        // LiveSession is shared static state; it is reset here so the next screen does not inherit
        // this room's flags.
        LiveSession.reset()
        PushManager.instance.setShowNotification(true)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
        // The pusher and music pause only during a camera live when no sub-page is open and
        // keepAlive is off; a screen-capture live keeps pushing in the background.
        if (LiveSession.isLiving && !LiveSession.isSubPageOpen && !LiveSession.keepAlive && !LiveSession.isScreenCapture) {
            pusher?.pausePusher()
            mLiveViewFragment.getFloatingFragment()?.pauseMusic()
        }
        // The motion effect is cleared on every pause and re-applied in onResume.
        beautyController.resetMotion()
    }

    override fun onResume() {
        super.onResume()
        // After a real pause of a camera live, the server is asked for the live status without the
        // refresh flag.
        if (pusher != null && wasPaused && LiveSession.isLiving && !LiveSession.isSubPageOpen
            && !LiveSession.keepAlive && !LiveSession.isScreenCapture
        ) {
            requestLiveStatus()
        }
        beautyController.applyMotion()
        wasPaused = false
        // Cleared on every resume, so the flag covers only one trip to a sub-page.
        LiveSession.isSubPageOpen = false
    }

    override fun initBinding() {
        mBinding = ActivityLivePusherBinding.inflate(layoutInflater)
    }

    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.SCREEN_CAPTURE_MODE_CHANGED)) {
            // The value tells whether views should be left alone. When it is false, the camera
            // preview and capture views are switched; effects, the default message and the music
            // mute follow the mode either way.
            val skipViewUpdate = event.getValue(Boolean::class.javaObjectType)
            if (LiveSession.isScreenCapture) {
                if (!skipViewUpdate) {
                    pusher?.stopCameraPreview(true)
                    mScreenCapturePlugin.showRecordingView(false)
                }
                beautyController.setMotionTemplate(false)
                mLiveViewFragment.getMessageFragment()?.updateDefaultMessage(true)
                mLiveViewFragment.getFloatingFragment()?.setMusicMuted(true)
            } else {
                if (!skipViewUpdate) {
                    startCameraPreview()
                    mScreenCapturePlugin.resetViews()
                }
                beautyController.setMotionTemplate(true)
                mLiveViewFragment.getMessageFragment()?.updateDefaultMessage(false)
                mLiveViewFragment.getFloatingFragment()?.setMusicMuted(false)
            }
        } else if (event.isEvent(EventCodes.START_LIVE)) {
            // In relay mode, START_LIVE first stops forwarding, which only rebuilds the pusher. In
            // screen-capture mode it asks the plugin to start. Otherwise it pushes the camera.
            if (LiveSession.isBroadcast) {
                stopForwarding()
            } else if (LiveSession.isScreenCapture) {
                mScreenCapturePlugin.onStartRequested()
            } else {
                startPushing()
            }
        } else if (event.isEvent(EventCodes.BOTTOM_MENU_CLICK)) {
            // Bottom-menu indexes 0 to 4 each open one tool; other values are ignored.
            val menuIndex = event.getValue(Int::class.javaObjectType) as Int
            when (menuIndex) {
                0 -> mLiveViewFragment.getFloatingFragment()?.showCommodityDialog()
                1 -> {
                    mBeautyPopupWindow.show()
                    mLiveViewFragment.getBottomFragment().hideControls()
                    mLiveViewFragment.getMessageFragment()?.setRvVisible(false)
                }
                2 -> switchCamera()
                3 -> MusicDialog().show(supportFragmentManager, "javaClass")
                4 -> {
                    mLiveViewFragment.getBottomFragment().hideControls()
                    showMoreMenu()
                }
            }
        } else if (event.isEvent(EventCodes.TRANS_LIVE_CHANGED)) {
            // TextUtils.isEmpty also treats null as empty, so a missing URL means the relay ended
            // and the camera returns; a non-empty URL is played instead.
            val steamUrl = event.getValue<String>(0)
            if (TextUtils.isEmpty(steamUrl)) {
                startLiveAfterCheck()
            } else {
                playRelayedStream(steamUrl)
            }
        } else if (event.isEvent(EventCodes.VISITOR_SPEAK_CHANGED)) {
            // The new value is written into liveInit inside DensityUtils.handleResult's block, so
            // the next launch of the settings page passes it on.
            DensityUtils.handleResult(event) {
                liveInit?.visitor_speak = event.getValue(Int::class.javaObjectType) as Int
            }
        } else if (event.isEvent(EventCodes.VISITOR_MANAGER_SPEAK_CHANGED)) {
            DensityUtils.handleResult(event) {
                liveInit?.visitor_manager_speak = event.getValue(Int::class.javaObjectType) as Int
            }
        } else if (event.isEvent(EventCodes.SHARE)) {
            // Dimming defaults to false when the event has no value. Nothing opens until liveInit
            // and its shareInfo are loaded.
            val isDimEnable = event.getValueOrDefault(Boolean::class.javaObjectType, false)
            val info = liveInit?.shareInfo ?: return
            val shareDialog = ShareDialog.newInstance(info, LiveSession.liveId)
            shareDialog.setCustomVisible(true)
            shareDialog.setDimBackground(isDimEnable)
            // A successful share is treated like opening a sub-page, so the pause that follows
            // does not pause the pusher.
            shareDialog.setOnShareInvokeResultListener { _, isSuccess ->
                LiveSession.isSubPageOpen = isSuccess
            }
            shareDialog.show(supportFragmentManager, "ShareDialog")
        } else if (event.isEvent(EventCodes.EAR_MONITORING_CHANGED)) {
            val enable = event.getValueOrDefault(Boolean::class.javaObjectType, false)
            pusher?.let {
                // The config object is changed and then assigned back, so the pusher applies the
                // updated config.
                it.config.enableAudioEarMonitoring(enable)
                it.config = it.config
            }
        } else if (event.isEvent(EventCodes.LIVE_SETTING_CHANGED)) {
            // The first value picks the setting. Type 0 saves and applies a new definition to the
            // running pusher. Type 1 saves the message size, and size 1 turns large text on; for
            // example, (1, 1) turns it on and (1, 0) turns it off.
            val type = event.getValue<Int>(0)
            if (type != null && 0 == type) {
                PrefsHelper.putPref("live_definition", event.getValue<Int>(1))
                PushConfigHelper.applyDefinitionConfig(pusher?.config, pusher, false)
                ToastUtils.showShort("切换成功")
            } else if (type != null && 1 == type) {
                val size = event.getValue<Int>(1)
                PrefsHelper.putPref("live_msg_size", size)
                getMessageFragment()?.setLargeText(size != null && 1 == size)
            }
        }
    }

    /**
     * The listener and the view are detached before the reference is dropped, so no playback
     * callback reaches the view after release.
     */
    private fun releasePlayer() {
        player?.let {
            it.setPlayListener(null)
            it.stopPlay(true)
            it.setPlayListener(null)
            it.setPlayerView(null)
        }
        player = null
    }

    /**
     * The motion template and listener are cleared before stopping, so teardown fires no more push
     * events; preview and screen capture stop too, and isLiving is cleared even when there is no
     * pusher.
     */
    internal fun stopPusher() {
        pusher?.let {
            it.beautyManager.setMotionTmpl(null)
            it.setPushListener(null)
            it.stopPusher()
            it.stopCameraPreview(true)
            it.stopScreenCapture()
        }
        LiveSession.isLiving = false
    }

    /**
     * refresh is false for the onResume check and true for the periodic ones; LiveStatusCallback
     * gets the flag and this activity.
     */
    private fun requestLiveStatus(refresh: Boolean = false) {
        val apiService = ApiClient.getInstance().createService(Api::class.java)
        val parameters = LiveSession.buildParams()
        apiService.checkLive(parameters)
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers<CommonResult>())
            .subscribe(LiveStatusCallback(refresh, this))
    }

    // Message 1 triggers the periodic live status check
    internal fun scheduleStatusCheck(longDelay: Boolean = false) {
        // The first check after going live waits 120000 ms (2 minutes), and later ones 60000 ms.
        // handleMessage schedules the next, so the chain runs until onDestroy removes message 1.
        messageHandler.sendEmptyMessageDelayed(1, if (longDelay) 120000L else 60000L)
    }

    /**
     * On failure, a dialog offers a retry, which calls this again, or an exit, which finishes. On
     * success the init is stored, the view fragment attached and MQTT subscribed. PK never-receive
     * is set when never_receive is 2, and linking is enabled when acc_never_receive is 2.
     */
    internal fun fetchLiveInit() {
        val apiService = ApiClient.getInstance().createService(Api::class.java)
        val parameters = LiveSession.buildParams()
        apiService.getLiveInit(parameters)
            .compose(ApiClient.applySchedulers<LiveInit>())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<LiveInit>() {
                override fun onFailure(e: Exception) {
                    val retryDialog = MessageDialog(this@LivePusherActivity)
                    retryDialog.setMessage("数据初始化失败")
                    retryDialog.setConfirmButton(R.string.retry) { v, _ ->
                        v.dismiss()
                        fetchLiveInit()
                    }.setCancelButton(R.string.exit) { _, _ ->
                        finish()
                    }.show()
                }

                override fun onSuccess(result: LiveInit) {
                    LiveSession.isSysMain = result.isSysMain
                    liveInit = result
                    addLiveFragment()
                    subscribeMqtt(result)
                    mPKPlugin.setNeverReceive(result.never_receive == 2)
                    mMeetingPlugin.setLinkEnabled(result.acc_never_receive == 2)
                }
            })
    }

    /**
     * Sends check=1 for a check-only request and check=0 for a real notice; FansNoticeCallback
     * handles the reply with checkOnly and this activity.
     */
    internal fun requestFansNotice(checkOnly: Boolean) {
        val parameters = LiveSession.buildParams()
        parameters["check"] = if (checkOnly) "1" else "0"
        ApiClient.getInstance().createService(Api::class.java).sendLiveNotice(parameters)
            .compose(ApiClient.applySchedulers<BaseResult>())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(FansNoticeCallback(checkOnly, this))
    }

    /**
     * Fails after 20 seconds without a reply. Failure hides the progress, restores the bottom
     * overlay and stops the pusher, plus screen capture if active. ServerException 50000010 shows
     * the pushing-elsewhere dialog, 40003 shows the ban dialog, and any other error is a toast.
     */
    private fun requestLiveStart(parameters: MutableMap<String, String>) {
        ApiClient.getInstance().createService(Api::class.java).startLive(parameters)
            .timeout(20L, TimeUnit.SECONDS)
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers<BaseResult>())
            .subscribe(object : ApiResultCallback<BaseResult>() {
                override fun onFailure(e: Exception) {
                    ProgressManager.getInstance().dismiss()
                    mLiveViewFragment.getBottomFragment().showBottomOverlay()
                    pusher?.stopPusher()
                    if (LiveSession.isScreenCapture) {
                        pusher?.stopScreenCapture()
                        mScreenCapturePlugin.resetViews()
                    }
                    if (e is ServerException) {
                        if (e.getCode() == 50000010) {
                            showPushingElsewhereDialog()
                        } else if (e.getCode() == 40003) {
                            showBanDialog(e.message)
                        } else {
                            ToastUtils.showShort(e.message)
                        }
                    } else {
                        ToastUtils.showShort(CommonUtils.getErrorMessage(e))
                    }
                }

                // Only here does isLiving become true. The live UI is shown, the first status
                // check is scheduled 2 minutes out, and a check-only fans notice is sent.
                override fun onSuccess(result: BaseResult) {
                    ProgressManager.getInstance().dismiss()
                    LiveSession.isLiving = true
                    mLiveViewFragment.getMessageFragment()?.resetMessageListPosition()
                    mLiveViewFragment.getTopInfoFragment().showSpeedView()
                    mLiveViewFragment.getFloatingFragment()?.slideExplainCardIn()
                    scheduleStatusCheck(true)
                    requestFansNotice(true)
                }
            })
    }

    /**
     * Calls stop-live with a loading indicator and stores the result tagged with the current
     * liveId; with finishAfter set, it goes on to the result page. Errors are left to
     * ApiResultCallback.
     */
    private fun fetchLiveResult(finishAfter: Boolean = false) {
        val apiService = ApiClient.getInstance().createService(Api::class.java)
        val parameters = LiveSession.buildParams()
        apiService.stopLive(parameters)
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers<LiveResult>())
            .compose(ApiClient.applyLoading<LiveResult>())
            .subscribe(object : ApiResultCallback<LiveResult>() {
                override fun onSuccess(result: LiveResult) {
                    liveResult = result
                    liveResult?.liveId = LiveSession.liveId
                    if (finishAfter) finishLiveAndShowResult()
                }
            })
    }

    /**
     * Covers the video with the flux mask and stops pushing and capture, but unlike stopPusher it
     * leaves isLiving and the listener in place.
     */
    internal fun stopLiveAndShowCover() {
        mBinding.fluxMaskLayout.visibility = View.VISIBLE
        pusher?.stopPusher()
        pusher?.stopScreenCapture()
        fetchLiveResult()
    }

    /**
     * While live, the host is asked to confirm if no result has been fetched yet, and goes
     * straight to the result page if one has; when not live, back works normally.
     */
    private fun handleBackPress() {
        if (LiveSession.isLiving) {
            if (liveResult == null) {
                confirmEndLive()
            } else {
                finishLiveAndShowResult()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only what == 1 is acted on; returning true marks every message handled. Each run does a
     * refresh status check and schedules the next one 60 s later.
     */
    private fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            requestLiveStatus(true)
            scheduleStatusCheck()
        }
        return true
    }

    /**
     * Subscribes the room topic and the common topic. The server URI comes from prefs (default
     * empty), and the client id comes from the init result.
     */
    internal fun subscribeMqtt(info: LiveInit) {
        val topics = arrayOf(info.topic, info.commonTopic)
        val mqtt = MqttManager.getInstance()
        mqtt.init(PrefsHelper.getPref("mqtt_server_uri", ""), info.clientId)
        mqtt.connect(MqttManager.createOptions())
        mqtt.setListener(MqttMessageHandler(topics, this))
    }

    /**
     * Returns if an ended dialog is already showing. The dialog cannot be cancelled, and its
     * confirm finishes the activity.
     */
    internal fun showLiveEndedDialog(msg: String) {
        if (dialog?.isShowing == true) return
        val muteDialog = MessageDialog(this)
        dialog = muteDialog
        muteDialog.setMessage(msg)
        muteDialog.setConfirmButton(R.string.confirm) { v, _ ->
            v.dismiss()
            finish()
        }
        muteDialog.setOnDismissListener { dialog = null }
        muteDialog.setCancelable(false)
        muteDialog.show()
    }

    /**
     * Without the extra, a toast is shown and the activity finishes.
     */
    private fun readLiveInfo() {
        val info = intent.getParcelableExtra<LiveRoom>("LiveInfo")
        if (info == null) {
            ToastUtils.showShort("Intent Missing Parameters LiveInfo")
            finish()
            return
        }
        mLiveInfo = info
        LiveSession.liveId = mLiveInfo.id
        LiveSession.wid = mLiveInfo.wid
        LiveSession.groupId = mLiveInfo.group_id
        LiveSession.unid = mLiveInfo.unid
        // These relay flags decide in onCreate whether the screen plays or pushes.
        LiveSession.isBroadcast = mLiveInfo.is_trans
        LiveSession.broadcastName = mLiveInfo.be_trans_live_name
    }

    /**
     * "Continue" only dismisses. "End" stops PK, releases the capture views and stops the pusher,
     * then fetches the result with finishAfter, so the result page opens on success.
     */
    private fun confirmEndLive() {
        val endDialog = MessageDialog(this)
        endDialog.setMessage("是否结束直播?")
        endDialog.setConfirmButton("继续直播") { v, _ ->
            v.dismiss()
        }.setCancelButton("结束") { _, _ ->
            mPKPlugin.onPkStopped()
            mScreenCapturePlugin.releaseViews()
            stopPusher()
            fetchLiveResult(true)
        }.show()
    }

    /**
     * sub_type 0 stops the pusher at once and shows a ban dialog whose confirm finishes the
     * activity; any other sub_type is only an admin reminder.
     */
    internal fun showBanMessage(msg: ChatMsg) {
        val banDialog = MessageDialog(this)
        banDialog.setCancelable(false)
        banDialog.setMessage(msg.msg.content)
        if (msg.msg.sub_type == 0) {
            stopPusher()
            banDialog.setTitle("禁播中")
            banDialog.setConfirmButton("确定") { v, _ ->
                v.dismiss()
                finish()
            }
        } else {
            banDialog.setTitle("管理员提醒")
            banDialog.setConfirmButton("我知道了") { v, _ ->
                v.dismiss()
            }
        }
        banDialog.show()
    }

    /**
     * Shown when starting the live fails with server code 40003.
     */
    internal fun showBanDialog(msg: String?) {
        val banDialog = MessageDialog(this).setTitleText("禁播中")
        banDialog.setMessage(msg)
        banDialog.setConfirmButton("知道了") { v, _ ->
            v.dismiss()
        }.show()
    }

    /**
     * Each call builds a new popup. On dismiss, both listeners are cleared and the bottom controls
     * come back after 200 ms. Menu entries depend on the init flags (false before init) and on
     * non-empty URLs.
     */
    private fun showMoreMenu() {
        val morePopup = LiveMorePopup(this)
        morePopup.setOnItemEventListener(dialogItemListener)
        morePopup.setOnDismissListener {
            morePopup.setOnItemEventListener(null)
            morePopup.setOnDismissListener(null)
            messageHandler.postDelayed({
                mLiveViewFragment.getBottomFragment().showControls()
            }, 200L)
        }
        val pkEnabled = liveInit?.pk_show ?: false
        val adsEnabled = liveInit?.acc_show ?: false
        val dataEnabled = !TextUtils.isEmpty(mLiveInfo.statistic_url)
        val orderEnabled = !TextUtils.isEmpty(mLiveInfo.order_top_url)
        val redPackageEnabled = mLiveInfo.redpaper_show
        val otherEnabled = !TextUtils.isEmpty(liveInit?.union_url)
        morePopup.showMenu(
            pkEnabled,
            adsEnabled,
            dataEnabled,
            orderEnabled,
            redPackageEnabled,
            otherEnabled
        )
    }

    /**
     * Blank content is ignored. sub_type 1 stops the pusher, finishes and opens the exception page
     * through the application context. Other types show a dialog whose confirm stops the pusher
     * and finishes.
     */
    internal fun handleKickMessage(msg: ChatMsg) {
        val content = msg.msg.content
        if (content.isNullOrBlank()) return
        if (msg.msg.sub_type == 1) {
            stopPusher()
            finish()
            ErrorResponseInterceptor.launchExceptionPage(TKApplication.appContext, msg.msg.content)
        } else {
            val kickDialog = MessageDialog(this)
            kickDialog.setCancelable(false)
            kickDialog.setMessage(msg.msg.content)
            kickDialog.setConfirmButton("确定") { v, _ ->
                stopPusher()
                v.dismiss()
                finish()
            }
            kickDialog.show()
        }
    }

    /**
     * Needs liveInit, so it is called only from fetchLiveInit's success. The audio effect manager
     * is handed over in runOnCommit, after the fragment is added; in relay mode pusher is null and
     * null is passed.
     */
    internal fun addLiveFragment() {
        mLiveViewFragment = LiveBaseViewFragment()
        mLiveViewFragment.setLiveData(mLiveInfo, liveInit!!)
        supportFragmentManager
            .beginTransaction()
            .add(android.R.id.content, mLiveViewFragment)
            .runOnCommit {
                mLiveViewFragment.getFloatingFragment()?.setAudioEffectManager(pusher?.audioEffectManager)
            }
            .commit()
    }

    /**
     * Confirming sends a real notice (check=0).
     */
    internal fun showNotifyFansDialog() {
        val notifyDialog = MessageDialog(this).setTitleText("通知粉丝看直播")
        notifyDialog.setMessage("给您的粉丝推送开播通知，30分钟内不可重复推送。")
        notifyDialog.setConfirmButton("确定") { v, _ ->
            v.dismiss()
            requestFansNotice(false)
        }.setCancelButton("取消", null).show()
    }

    /**
     * A shared dismiss listener shows the message list again and the bottom controls after 200 ms,
     * undoing what BOTTOM_MENU_CLICK 1 hid; both popups report their changes to beautyController.
     */
    private fun initPopupWindows() {
        val onDismissListener = PopupWindow.OnDismissListener {
            mLiveViewFragment.getMessageFragment()?.setRvVisible(true)
            messageHandler.postDelayed(
                { mLiveViewFragment.getBottomFragment().showControls() },
                200L
            )
        }
        mBeautyPopupWindow = BeautyPopup(this)
        mBeautyPopupWindow.setOnDismissListener(onDismissListener)
        mBeautyPopupWindow.setOnBeautyChangedListener(beautyController)
        mMotionPopupWindow = MotionPopupWindow(this)
        mMotionPopupWindow.setOnDismissListener(onDismissListener)
        mMotionPopupWindow.setOnMotionSelectedListener(beautyController)
    }

    /**
     * Shown when starting the live fails with server code 50000010.
     */
    internal fun showPushingElsewhereDialog() {
        val elsewhereDialog = MessageDialog(this).setTitleText("暂时无法开播")
        elsewhereDialog.setMessage("已在电脑端开始推流，停止推流后才能使用APP进行直播")
        elsewhereDialog.setConfirmButton("知道了") { v, _ ->
            v.dismiss()
        }.show()
    }

    /**
     * A 0 from startPusher shows progress until the start-live API replies, and that call waits
     * for handshake event 1002; a null pusher counts as -1, a failure. The protocol pref is saved
     * either way.
     */
    fun startPushing() {
        val result = pusher?.startPusher(mLiveInfo.rtmp_url) ?: -1
        if (result == 0) {
            ProgressManager.getInstance().showIn(this, "开启直播中")
            mLiveViewFragment.getBottomFragment().hideBottomOverlay()
        } else {
            ToastUtils.showShort("开启直播失败")
            pusher?.stopPusher()
        }
        PrefsHelper.putPref("is_read_protocol", true)
    }

    companion object {
        internal val TAG: String = LivePusherActivity::class.java.simpleName
    }
}
