/*
 * Supplies shared behaviour for the app's screens built on AbsBaseActivity: a lazily created Rx
 * lifecycle provider, hiding the keyboard on back, status-bar setup in onCreate, and title-bar
 * styling. Subclasses shape the status bar by overriding the two open hooks, which onCreate reads
 * after the superclass has run. applyConfig calls super first, so its colour and divider values
 * replace whatever the parent set.
 */
package com.rensatro.tklive.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.rensatro.tklive.DensityUtils
import com.gyf.immersionbar.ImmersionBar
import com.sdyjjj.yjys.R
import com.landalin.xlib.base.activity.AbsBaseActivity
import com.landalin.xlib.config.TitleBarConfig
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle2.LifecycleProvider

abstract class BaseActivity : AbsBaseActivity() {

    /**
     * Built on first access and bound to this activity's lifecycle events, so Rx streams can be
     * disposed as the screen goes away.
     */
    val rxLifecycle: LifecycleProvider<Lifecycle.Event> by lazy {
        AndroidLifecycle.createLifecycleProvider(this)
    }

    override fun onBackPressed() {
        // Back is handled first, then the keyboard is hidden using the decor view's window token;
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        super.onBackPressed()
        // 返回时隐藏键盘
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(
                window.decorView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isImmersionEnabled()) {
            // With fitsSystemWindows the content sits below a black status bar; otherwise the
            // content can draw under the bar. Both branches use light status-bar icons.
            if (isFitsSystemWindows()) {
                ImmersionBar.with(this)
                    .fitsSystemWindows(true) // 使用一个适用于ContentView的View来填充status bar.
                    .statusBarDarkFont(false)
                    .statusBarColorInt(Color.BLACK)
                    .init()
            } else {
                ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .init()
            }
        }
    }

    /**
     * Returning false skips all ImmersionBar setup, and then isFitsSystemWindows is never
     * consulted.
     */
    protected open fun isImmersionEnabled(): Boolean {
        return true
    }

    protected open fun isFitsSystemWindows(): Boolean {
        return true
    }

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.titleColor = ContextCompat.getColor(this, R.color.text_black)
        // The 2 dp divider height is converted to pixels for the current screen density.
        config.dividerHeight = DensityUtils.dp2px(2)
    }
}
