/*
 * Hosts the main bottom-navigation screen and swaps tab fragments inside one container, hiding
 * rather than destroying them so each keeps its state. onCreate runs in a fixed order: it discards
 * fragments restored by the system, copies stored ids into UserPrefs, subscribes to network and
 * server-status events, starts the update check, builds the tabs, syncs the cookie and prepares
 * the interstitial ad helper. Tab taps flow through onNavItemSelected into switchFragment, which
 * records currentFragmentTag. That tag decides the video play-state events sent in onPause,
 * onResume and on tab change, and whether server-status messages show a dialog.
 */
package com.rensatro.tklive.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.ad.AdManager
import com.rensatro.tklive.api.ApiClient
import com.rensatro.tklive.common.LogUploader
import com.rensatro.tklive.dialog.NoticeDialog
import com.rensatro.tklive.fragment.CommunityFragment
import com.rensatro.tklive.fragment.HomeTaskFragment
import com.rensatro.tklive.fragment.LiveRoomsFragment
import com.rensatro.tklive.fragment.MimeFragment
import com.rensatro.tklive.fragment.VideoFragment
import com.rensatro.tklive.fragment.VideoMaterialFragment
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.LoginInfo
import com.rensatro.tklive.model.StatResp
import com.rensatro.tklive.model.VersionInfo
import com.rensatro.tklive.network.NetworkMonitor
import com.rensatro.tklive.network.NetworkMonitorManager
import com.rensatro.tklive.network.NetworkState
import com.rensatro.tklive.util.BUtils
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.util.PrefsHelper
import com.rensatro.tklive.util.UserPrefs
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sdyjjj.yjys.R
import com.landalin.updatemanager.UpdateCallback
import com.landalin.updatemanager.UpdateManager
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient as HttpApiClient
import com.wxbocai.ads.core.helper.AdHelperInter
import com.wxbocai.ads.core.listener.InterListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : BaseActivity(), EventReceiver {

    /**
     * Assigned only in initBottomNav; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMenuUrl: LoginInfo.Menu
    private lateinit var botNav: BottomNavigationView

    private var adHelper: AdHelperInter? = null
    private var noticeDialog: NoticeDialog? = null

    /**
     * Tracks foreground state so network changes refresh the live list only while the screen is
     * visible.
     */
    private var isResumed = false

    // 懒加载各个Fragment
    private val liveRoomsFragment = LiveRoomsFragment()
    /**
     * Lazy wrappers, so each fragment is built the first time its delegated property below is
     * read.
     */
    private val videoFragmentLazy = lazy { VideoFragment() }
    /**
     * Reads mMenuUrl.task on first access, so taskFragment must not be touched before
     * initBottomNav assigns mMenuUrl.
     */
    private val taskFragmentLazy = lazy {
        HomeTaskFragment.newInstance(mMenuUrl.task, "", "", "", "")
    }
    private val mimeFragmentLazy = lazy { MimeFragment() }
    private val communityFragmentLazy = lazy { CommunityFragment() }
    private val videoMaterialFragmentLazy = lazy { VideoMaterialFragment() }

    private val videoFragment by videoFragmentLazy
    private val taskFragment by taskFragmentLazy
    private val mimeFragment by mimeFragmentLazy
    private val communityFragment by communityFragmentLazy

    // 当前 Fragment 标识
    private var currentFragmentTag: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = false // 隐藏顶栏
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 重建时移除系统恢复的旧 Fragment，由下方重新添加
        if (savedInstanceState != null && supportFragmentManager.fragments.isNotEmpty()) {
            val restoreTransaction = supportFragmentManager.beginTransaction()
            supportFragmentManager.fragments.forEach { restoreTransaction.remove(it) }
            // commitNow removes the old instances synchronously, before initBottomNav adds new
            // ones under the same class-name tags.
            restoreTransaction.commitNow()
        }

        // Falls back to an empty string when nothing is stored.
        val userId: String = PrefsHelper.getPref("user_id", "")
        UserPrefs.setUserId(userId)

        val platformId: String = PrefsHelper.getPref("platform_id", "")
        UserPrefs.put("PlatformID", platformId)

        // 网络状态监听
        NetworkMonitorManager.getInstance().register(this)
        // The subscription is tied to this activity's lifecycle, and SERVER_STATUS messages arrive
        // in onEvent.
        EventBus.registrar(EventCodes.SERVER_STATUS).apply { bindLifecycle(this@HomeActivity); register(this@HomeActivity) }
        LogUploader().uploadLogs()
        // 更新
        initUpdateManager()

        initBottomNav()

        // Must follow initBottomNav because it reads mMenuUrl.
        CommonUtils.syncCookie(mMenuUrl.task, "access_token=" + PrefsHelper.getPref("token", ""))

        initAd()
    }

    override fun onDestroy() {
        // 取消网络状态监听
        NetworkMonitorManager.getInstance().unregister(this)
        super.onDestroy()
    }

    // 监听网络状态
    @NetworkMonitor
    fun onNetworkStateChanged(state: NetworkState) {
        // A change to NONE is ignored; any other state triggers a refresh only while resumed.
        if (state == NetworkState.NONE) {
            return
        }
        if (isResumed) {
            liveRoomsFragment.refreshList()
        }
    }

    private fun initUpdateManager() {
        val builder = UpdateManager.Builder(this)
        // UpdateManager calls this to fetch version data; only a successful response reaches
        // callback.onVersionLoaded, and the request is bound to the activity lifecycle.
        builder.setCallback { callback: UpdateCallback ->
            HttpApiClient
                .getInstance()
                .createService(Api::class.java)
                .checkVersion("")
                .compose(HttpApiClient.applySchedulers())
                .compose(this.rxLifecycle.bindToLifecycle())
                .subscribe(object : ApiResultCallback<VersionInfo>() {
                    override fun onSuccess(result: VersionInfo) {
                        callback.onVersionLoaded(result)
                    }
                })
        }
        builder.setTopImage(R.mipmap.update_dialog_top_img, Color.parseColor("#FC2824"))
        val updateManager: UpdateManager = builder.build()
        updateManager.show()
    }

    private fun initBottomNav() {
        botNav = findViewById(R.id.botNav)
        botNav.setOnNavigationItemSelectedListener(navItemListener)
        // Missing extras fall back to an empty Menu and a default Extra.
        mMenuUrl = intent.getParcelableExtra<LoginInfo.Menu>("menuUrl") ?: LoginInfo.Menu("", "", "", "")
        val tabInfo = intent.getParcelableExtra<LoginInfo.Extra>("tabInfo") ?: LoginInfo.Extra(false, true, false, true)

        // 移除不需要显示的选项
        if (!tabInfo.show_community) {
            botNav.menu.removeItem(R.id.community)
        }

        if (!tabInfo.show_task) {
            botNav.menu.removeItem(R.id.task)
        }

        // 直播列表固定删除
        botNav.menu.removeItem(R.id.live)

        // show_live is handed to LiveRoomsFragment as its isAnchor argument before that fragment
        // is ever added.
        val isAnchor = tabInfo.show_live

        val bundle = Bundle()
        bundle.putBoolean("isAnchor", isAnchor)
        liveRoomsFragment.arguments = bundle

        // The first tab is task when it is shown, otherwise video, and its fragment is added
        // directly here.
        var tabIdToSelect = R.id.task
        if (!tabInfo.show_task) {
            tabIdToSelect = R.id.video
            switchFragment(videoFragment)
        } else {
            switchFragment(taskFragment)
        }

        // 确保底部导航选中项状态一致
        val finalTabIdToSelect = tabIdToSelect

        // Posted, so it runs after onCreate returns. The selection fires the listener, where
        // switchFragment returns early because the tag already matches, but the play-state event
        // and, for task, the ad check still run.
        botNav.post { selectTab(finalTabIdToSelect) }
    }

    private val navItemListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            return@OnNavigationItemSelectedListener onNavItemSelected(item)
        }

    /**
     * The setting and task tabs also run the ad check. Setting refreshes gold info before the
     * switch, and task has onResume called on it directly.
     */
    private fun onNavItemSelected(item: MenuItem): Boolean {
        val itemId: Int = item.itemId

        if (itemId == R.id.setting) {
            loadAdIfDue()
            mimeFragment.fetchGoldInfo()
            switchFragment(mimeFragment)
        } else if (itemId == R.id.live) {
            switchFragment(liveRoomsFragment)
        } else if (itemId == R.id.community) {
            switchFragment(communityFragment)
        } else if (itemId == R.id.task) {
            loadAdIfDue()
            taskFragment.onResume()
            switchFragment(taskFragment)
        } else if (itemId == R.id.video) {
            switchFragment(videoFragment)
        }

        // Sends 1 only when the video tab is chosen and 0 for every other tab, so leaving video
        // signals a stop.
        EventBus.sender(EventCodes.VIDEO_PLAY_STATE)
            .apply { setValues(if (itemId == R.id.video) 1 else 0) }
            .post()

        return true
    }

    // 无动画切换 Fragment
    private fun switchFragment(target: Fragment) {
        // Each fragment class has a single instance here, so the class name works as a unique tag.
        val targetTag = target::class.java.getName()
        if (TextUtils.equals(this.currentFragmentTag, targetTag)) {
            // 避免重复切换
            return
        }

        val transaction = supportFragmentManager.beginTransaction()

        // On the first switch currentFragmentTag is "", so no fragment is found and the target is
        // simply added.
        val current = supportFragmentManager.findFragmentByTag(currentFragmentTag)
        if (current == null) {
            transaction.add(R.id.fragmentContainer, target, targetTag).commit()
        } else {
            // Later switches hide the current fragment and then show the target, or add it on its
            // first visit, so earlier tabs stay alive.
            if (target.isAdded) {
                transaction.hide(current).show(target).commit()
            } else {
                transaction.hide(current).add(R.id.fragmentContainer, target, targetTag).commit()
            }
        }

        currentFragmentTag = targetTag
    }

    private fun selectTab(tabId: Int) {
        botNav.setSelectedItemId(tabId)
    }

    override fun onPause() {
        this.isResumed = false
        // Reading videoFragment here creates it if it does not exist yet; the stop event is sent
        // only while the video tab is visible.
        if (this.currentFragmentTag == this.videoFragment::class.java.getName()) {
            EventBus.sender(EventCodes.VIDEO_PLAY_STATE)
                .apply { setValues(0) }
                .post()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.isResumed = true

        // Resumes playback state only when the video tab is the one showing.
        if (this.currentFragmentTag == this.videoFragment::class.java.getName()) {
            EventBus.sender(EventCodes.VIDEO_PLAY_STATE)
                .apply { setValues(1) }
                .post()
        }
    }

    private fun loadAdIfDue() {
        // For example, with startTime 100000, a tap at now 190000 gives a 90000 ms gap and is
        // skipped, while a tap at 230000 passes the interval check.
        val nowTime: Long = System.currentTimeMillis()
        val count: Int = BUtils.getCount("ad_inter")
        val adManager: AdManager = AdManager.instance
        val max: Int = adManager.getMax("YOUR_AD_CODE_ID")

        // 判断当前时间是否距离startTime超过2分钟（120秒 = 120000毫秒）
        val isIntervalValid: Boolean =
            nowTime - adManager.startTime >= 120000L
        val isAdSwitchOn: Boolean = adManager.isAdSwitch

        // 同时满足两个条件时才显示弹窗
        if (isIntervalValid && isAdSwitchOn) {
            // count grows in onAdExpose, so once the stored count reaches max no further loads are
            // requested. startTime moves only when a load is requested.
            if (count < max) {
                adHelper?.load()
                adManager.startTime = nowTime
            }
        }
    }

    override fun onEvent(message: EventMessage) {
        // Other event codes are ignored, and server status is acted on only while the video tab is
        // visible.
        if (!message.isEvent(EventCodes.SERVER_STATUS)) {
            return
        }

        if (this.currentFragmentTag != this.videoFragment::class.java.getName()) {
            return
        }

        val response = message.getValue(StatResp::class.java)

        // Status 1 closes any open dialog, 2 shows an expiry notice and 3 shows a queue dialog.
        // The null checks keep a second dialog from opening on top of one already shown.
        if (response.status == 1) {
            if (noticeDialog != null) {
                noticeDialog!!.dismiss()
                noticeDialog = null
            }
        } else if (response.status == 2) {
            // 到期提示
            if (noticeDialog == null) {
                noticeDialog = NoticeDialog.factory.create(
                    "服务器已过期",
                    "请登录管理后台操作续费",
                    "知道了",
                    { dialog: NoticeDialog ->
                        dialog.dismiss()
                        // Clearing the field lets a later status-2 message open the notice again.
                        noticeDialog = null
                    })
                noticeDialog!!.show(supportFragmentManager, "javaClass")
            }
        } else if (response.status == 3) {
            if (noticeDialog == null) {
                // The dialog's callback polls logStatistics on the IO dispatcher. An exception
                // becomes null, which leaves the dialog open.
                noticeDialog = NoticeDialog.factory.createQueueDialog(
                    response.queueNum,
                    { dialog: NoticeDialog ->
                        // 排队中查询服务器状态
                        lifecycleScope.launch {
                            val queuingResp = withContext(Dispatchers.IO) {
                                try {
                                    ApiClient.service.logStatistics("")
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            // Only a status of 1 closes both the passed dialog and the stored one.
                            if (queuingResp != null && queuingResp.status == 1) {
                                dialog.dismiss()
                                noticeDialog?.dismiss()
                                noticeDialog = null
                            }
                        }
                    })
                noticeDialog!!.show(supportFragmentManager, "javaClass")
            }
        }
    }

    private fun initAd() {
        // The listener shows the ad as soon as it loads. An exposure is tracked with "1" and bumps
        // the ad_inter count that loadAdIfDue compares against max, while a click is tracked with
        // "2".
        adHelper = AdHelperInter(this, "ad_inter", object : InterListener {
            override fun onAdStartRequest(providerType: String) {
            }

            override fun onAdLoaded(providerType: String) {
                adHelper?.show()
            }

            override fun onAdExpose(providerType: String) {
                AdManager.instance.trackVideoReward(
                    providerType,
                    "ad_inter",
                    "1",
                    { })
                BUtils.incrementCount("ad_inter")
            }

            override fun onAdClicked(providerType: String) {
                AdManager.instance.trackVideoReward(
                    providerType,
                    "ad_inter",
                    "2",
                    { })
            }

            override fun onAdFailed(providerType: String, errorMsg: String?) {
                // Each failure shows a short toast; onAdFailedAll and onAdClose do nothing.
                ToastUtils.showShort("插屏广告加载失败")
            }

            override fun onAdFailedAll(errorMsg: String?) {
            }

            override fun onAdClose(providerType: String) {
            }
        })
    }
}
