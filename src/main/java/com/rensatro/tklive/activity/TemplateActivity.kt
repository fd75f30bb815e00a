/*
 * Hosts one fragment chosen by a className string from the intent, and adds it only the first time
 * the activity is created.
 */
package com.rensatro.tklive.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.landalin.xlib.config.TitleBarConfig
import com.rensatro.tklive.fragment.SettingFragment
import com.rensatro.tklive.fragment.VideoMaterialFragment
import com.sdyjjj.yjys.R

/**
 * 通用容器：显示 className 指定的 Fragment（如 "VideoMaterial"），标题为 title；
 * 没有 className 时是设置页
 */
class TemplateActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_template

    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.showTitleBar = true
        config.showBackButton = true
        config.title = intent.getStringExtra("title") ?: "设置"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation, the fragment manager restores the existing fragment, so replacing it
        // again here is skipped.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, createFragment(intent.getStringExtra("className")))
                .commit()
        }
    }

    /**
     * Any className other than "VideoMaterial", including an unknown one, falls back to
     * SettingFragment.
     */
    private fun createFragment(className: String?): Fragment = when (className) {
        "VideoMaterial" -> VideoMaterialFragment()
        else -> SettingFragment()
    }
}
