/*
 * Runs the launch flow. The user must accept the protocol, which is remembered in prefs. Storage
 * and phone-state permissions are then checked or requested. Next a splash ad is shown, or a
 * one-second pause is used when no ad channels are configured. Every path ends in
 * checkLoginAndNavigate. It silently re-logs in with the stored phone and platform id and opens
 * HomeActivity, or falls back to LoginActivity. The in-flight login subscription is kept so
 * onDestroy can dispose it.
 */
package com.rensatro.tklive.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.rensatro.tklive.ad.AdManager
import com.rensatro.tklive.dialog.UserProtocolDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.model.LoginInfo
import com.rensatro.tklive.push.PushManager
import com.rensatro.tklive.util.PrefsHelper
import com.rensatro.tklive.util.UserPrefs
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.http.ResponseObserver
import com.wxbocai.ads.core.custom.splashSkip.SplashSkipViewSimple2
import com.wxbocai.ads.core.helper.AdHelperSplash
import com.wxbocai.ads.core.listener.SplashListener
import com.wxbocai.ads.core.utils.ScreenUtil
import com.wxbocai.ads.csj.provider.CsjProvider
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Set in onSubscribe of the auto-login request. It lets onDestroy cancel a response that would
     * otherwise arrive after the activity is gone.
     */
    private var disposable: Disposable? = null
    /**
     * Makes click tracking fire once per activity instance even if the ad is tapped repeatedly.
     * Exposures have no such guard.
     */
    private var adClicked = false

    init {
        Handler { msg ->
            if (msg.what == 0) {
                val account = PrefsHelper.getPref("phone", "")
                val token = PrefsHelper.getPref("token", "")
                val platformId = PrefsHelper.getPref("platform_id", "")
                if (!TextUtils.isEmpty(account)
                    && !TextUtils.isEmpty(token)
                    && !TextUtils.isEmpty(platformId)
                ) {
                    login(account, platformId)
                } else {
                    gotoLogin()
                }
            }
            true
        }
    }

    /**
     * Requested together. onPermissionsGranted compares the granted list's size with this array's
     * length to tell whether all were granted.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Choosing the negative button closes the splash without navigating anywhere, and the
        // dialog comes back on the next launch.
        if (PrefsHelper.getPref("is_agree_protocol", false)) {
            checkPermission()
        } else {
            val dialog = UserProtocolDialog().apply {
                setButtonClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            PrefsHelper.putPref("is_agree_protocol", true)
                            checkPermission()
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            finish()
                        }
                    }
                }
            }
            dialog.show(supportFragmentManager, UserProtocolDialog::class.java.name)
        }
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Sizes the provider's image request to the full display and installs a custom skip view. It
     * then shows the "ad_splash" placement over AdManager's channel list inside adContainer. Only
     * onAdFailedAll and onAdDismissed move the flow forward. A single provider failure just falls
     * through to the listener's defaults.
     */
    private fun showSplashAd() {
        val providerType = CsjProvider.Splash
        providerType.setCustomSkipView(SplashSkipViewSimple2())
        providerType.setImageAcceptedSize(
            ScreenUtil.getDisplayMetricsWidth(this),
            ScreenUtil.getDisplayMetricsHeight(this)
        )

        AdHelperSplash.show(
            this,
            "ad_splash",
            AdManager.instance.getSplashChannels(),
            findViewById<ViewGroup>(R.id.adContainer),
            object : SplashListener {
                override fun onAdLoaded(providerType: String) {
                    super.onAdLoaded(providerType)
                }

                override fun onAdStartRequest(providerType: String) {
                    super.onAdStartRequest(providerType)
                }

                override fun onAdFailed(providerType: String, failedPtc: String) {
                    super.onAdFailed(providerType, failedPtc)
                }

                override fun onAdFailedAll(failedPtc: String) {
                    super.onAdFailedAll(failedPtc)
                    checkLoginAndNavigate()
                }

                override fun onAdExposure(providerType: String) {
                    super.onAdExposure(providerType)
                    val adManager = AdManager.instance
                    adManager.reportEvent(providerType, "ad_splash")
                    // The exposure report above always runs. Reward tracking with "1" is sent only
                    // when a token is stored.
                    if (TextUtils.isEmpty(PrefsHelper.getPref("token", ""))) {
                        return
                    }
                    adManager.trackVideoReward(providerType, "ad_splash", "1", TrackResultNoop)
                }

                override fun onAdClicked(providerType: String) {
                    super.onAdClicked(providerType)
                    // The same token check applies here, so clicks made before any login are not
                    // tracked and do not set adClicked.
                    if (TextUtils.isEmpty(PrefsHelper.getPref("token", ""))) {
                        return
                    }
                    if (!adClicked) {
                        adClicked = true
                        val adManager = AdManager.instance
                        adManager.trackVideoReward(
                            providerType,
                            "ad_splash",
                            "2",
                            TrackResultNoop
                        )
                    }
                }

                // A skipped or finished ad leads to the same login check as a total ad failure.
                override fun onAdDismissed(providerType: String) {
                    checkLoginAndNavigate()
                }
            }
        )
    }

    /**
     * Only account and platform_id are sent, not the stored token. On success the LoginInfo and
     * UserPrefs are updated, the base URL is switched and push is registered before HomeActivity
     * opens. Any failure goes to the login screen, so a stale session ends there instead of on an
     * error.
     */
    private fun login(account: String, platformId: String) {
        val params = mapOf("account" to account, "platform_id" to platformId)
        ApiClient.getInstance().createService(Api::class.java)
            .loginCommon(params)
            .compose(ApiClient.applySchedulers())
            .compose(ApiClient.applyLoading())
            .subscribe(object : ResponseObserver<LoginInfo>() {
                override fun onSuccess(t: LoginInfo) {
                    PrefsHelper.instance.saveLoginInfo(t)
                    UserPrefs.setUserId(t.user_id)
                    UserPrefs.put("PlatformID", t.platform_id)
                    ApiClient.getInstance().setBaseUrl(t.api + "/")
                    PushManager.instance.register()
                    gotoHome(t)
                }

                override fun onFailure(e: Exception) {
                    gotoLogin()
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }
            })
    }

    /**
     * The clear-task flags make HomeActivity the task root, so back cannot return to the splash.
     */
    private fun gotoHome(loginInfo: LoginInfo) {
        val intent = Intent(this, HomeActivity::class.java).apply {
            putExtra("tabInfo", loginInfo.tab)
            putExtra("menuUrl", loginInfo.menu)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    private fun gotoLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * When permissions are already held, the ad shows only if at least one splash channel exists.
     * Otherwise lifecycleScope waits 1000 ms and then navigates, and the wait is cancelled if the
     * activity is destroyed. When permissions are missing, the request's outcome arrives through
     * onRequestPermissionsResult. Both grant and denial navigate directly, so no splash ad is
     * shown on that launch.
     */
    private fun checkPermission() {
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            if (AdManager.instance.getSplashChannels().isEmpty()) {
                lifecycleScope.launch {
                    delay(1000)
                    checkLoginAndNavigate()
                }
            } else {
                showSplashAd()
            }
        } else {
            EasyPermissions.requestPermissions(
                this,
                "该应用需要获取“手机状态”和“存储”权限才能正常使用",
                10001,
                *permissions
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Navigates only when both permissions were granted. Example: storage granted and phone
        // state denied gives a list of size 1 against 2, so nothing happens here and
        // onPermissionsDenied carries on.
        if (perms.size == permissions.size) {
            checkLoginAndNavigate()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Denial does not block startup. The flow continues to the login check anyway.
        checkLoginAndNavigate()
    }

    override fun onRationaleAccepted(requestCode: Int) {

    }

    /**
     * Declining the rationale ends the splash without navigating.
     */
    override fun onRationaleDenied(requestCode: Int) {
        finish()
    }

    /**
     * All three prefs must be non-empty to try auto-login. Example: phone and platform_id saved
     * but token empty opens LoginActivity with no network call.
     */
    private fun checkLoginAndNavigate() {
        val account = PrefsHelper.getPref("phone", "")
        val token = PrefsHelper.getPref("token", "")
        val platformId = PrefsHelper.getPref("platform_id", "")

        if (!TextUtils.isEmpty(account)
            && !TextUtils.isEmpty(token)
            && !TextUtils.isEmpty(platformId)
        ) {
            login(account, platformId)
        } else {
            gotoLogin()
        }
    }
}
