/*
 * Shows a user's material home page: it reads the wid, unid and userId extras and fetches a
 * UserMaterial. The result fills a header with per-tab counts and a ViewPager2 with one fragment
 * per tab. The publish button is meant only for the owner and is scaled in or out depending on
 * whether the selected tab's count is above zero. EventBus messages re-trigger the publish button
 * or adjust a tab's count. App bar scrolling fades the title background, shades the toolbar icons
 * and fades the avatar. The data property is assigned only in the load callback, so the publish
 * click, the page callback and the tab mediator all depend on the load having finished.
 */
package com.rensatro.tklive.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.ActiviyUserMaterialHomeBinding
import com.rensatro.tklive.dialog.PublishMaterialMenuDialog
import com.rensatro.tklive.fragment.AbsCommodityMaterialsFragment
import com.rensatro.tklive.fragment.CommodityMaterialsTypeAFragment
import com.rensatro.tklive.fragment.CommodityMaterialsTypeBFragment
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.CommodityMaterial
import com.rensatro.tklive.model.UserMaterial
import com.rensatro.tklive.util.CommonUtils
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient

class UserMaterialHomeActivity : BaseActivity(), EventReceiver {
    private lateinit var binding: ActiviyUserMaterialHomeBinding

    /**
     * Set in onSuccess before setupViewPager and bindHeader run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: UserMaterial

    /**
     * These ids default to "0" and "" when the extra is absent, and are passed unchanged to the
     * API, the adapter and the publish dialog.
     */
    private var wid: String = "0"
    private var unid: String = "0"
    private var userId: String = ""

    override fun initBinding() {
        binding = ActiviyUserMaterialHomeBinding.inflate(layoutInflater)
    }

    override fun getContentView(): CoordinatorLayout {
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wid = intent.getStringExtra("wid") ?: "0"
        unid = intent.getStringExtra("unid") ?: "0"
        userId = intent.getStringExtra("userId") ?: ""

        titleBar.toolbar.setBackgroundColor(Color.TRANSPARENT)

        binding.btnPublish.setOnClickListener(this.publishClickListener)

        // The same three steps repeat for each of the three codes: bind the registration to this
        // activity's lifecycle, then register this activity so that onEvent receives the messages.
        EventBus.registrar(EventCodes.PUBLISH_MATERIAL).let {
            it.bindLifecycle(this)
            it.register(this)
        }
        EventBus.registrar(EventCodes.MATERIAL_ADDED).let {
            it.bindLifecycle(this)
            it.register(this)
        }
        EventBus.registrar(EventCodes.MATERIAL_DELETED).let {
            it.bindLifecycle(this)
            it.register(this)
        }

        loadData()

        // Example: collapsing height 600 px, title height 100 px, offset -250 gives a fraction of
        // 0.5. The title background alpha is then 127 and the icon gray is 127, while the avatar
        // fade reaches 1, so the avatar alpha is 0.
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            var collapseFraction: Float = -verticalOffset.toFloat()

            // collapse progress: 0 when expanded, 1 when fully collapsed
            collapseFraction /= binding.collapsingToolbarLayout.height - binding.viewTitle.height
            binding.viewTitle.setBackgroundColor(
                ColorUtils.setAlphaComponent(
                    Color.WHITE,
                    (255 * collapseFraction).toInt()
                )
            )

            val iconGray = (255 * (1 - collapseFraction)).toInt()
            val color = Color.rgb(iconGray, iconGray, iconGray)

            titleBar.toolbar.navigationIcon?.setTint(color)
            titleBar.toolbarTitle.setTextColor(color)

            // The avatar fades twice as fast as the bar collapses and stays fully transparent from
            // the halfway point on; the if clamps the fade at 1 so alpha never goes negative.
            val avatarFade = 2 * collapseFraction

            binding.ivAvatar.alpha = (1 - if (avatarFade> 1) 1f else avatarFade)
        })
    }

    private val publishClickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            if (v.id == R.id.btnPublish) {
                // The dialog gets the current tab list from data, so it reflects any counts
                // changed by onEvent.
                PublishMaterialMenuDialog.newInstance(wid, unid, data.tab).let {
                    it.show(supportFragmentManager, it.javaClass.name)
                }
            }
        }

    }

    /**
     * The request is bound to the activity lifecycle through rxLifecycle, and errors are handled
     * by ToastErrorObserver; neither the pager nor the header is built until onSuccess.
     */
    private fun loadData() {
        ApiClient.getInstance().createService(Api::class.java)
            .getMaterialHome(wid, unid, userId)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ToastErrorObserver<UserMaterial>() {
                override fun onSuccess(result: UserMaterial) {
                    data = result

                    setupViewPager(result)
                    bindHeader(result)
                }
            })
    }

    /**
     * The adapter receives the ids and the own flag, and each fragment is created from its tab's
     * label. The tab titles are read from data, which onSuccess has already assigned.
     */
    private fun setupViewPager(material: UserMaterial) {
        val labels = material.tab
        val labelsAdapter = TabPagerAdapter(
            this,
            labels,
            wid,
            unid,
            userId,
            material.own
        )
        binding.viewPager.adapter = labelsAdapter
        binding.viewPager.registerOnPageChangeCallback(this.pageChangeListener)

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            val label = data.tab[position]
            tab.text = label.label
        }.attach()

    }

    /**
     * Only the owner's view reacts to page changes: the button is shown when the selected tab has
     * a positive num and hidden when it has zero.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (data.own) {
                val publishable = data.tab[position].num > 0
                setPublishButtonVisible(publishable)
            }
        }
    }

    /**
     * The avatar is loaded with Glide, using default_avatar as the placeholder until the logo
     * arrives.
     */
    private fun bindHeader(material: UserMaterial) {
        Glide
            .with(this)
            .load(material.logo)
            .placeholder(R.mipmap.default_avatar)
            .into(binding.ivAvatar)

        binding.tvName.text = material.name

        // Each tab adds two TextViews in order: a count reading num followed by unit, then its
        // label. The first count gets no start margin and later ones get 15dp. The count is tagged
        // with label.value so that onEvent can find it again.
        material.tab.forEachIndexed { index, label ->
            val text = label.num.toString() + label.unit
            val textView = if (index == 0)
                createLabelView(0, 13f, R.color.text_black)
            else
                createLabelView(DensityUtils.dp2px(15), 13f, R.color.text_black)

            textView.text = text
            textView.tag = label.value

            val typeView = createLabelView(DensityUtils.dp2px(3), 12f, R.color.text_gray)
            typeView.text = label.label

            binding.viewInfo.addView(textView)
            binding.viewInfo.addView(typeView)
        }

        // The button is made visible and then collapsed to scale 0 and disabled when the selected
        // tab's num is 0, so the page callback can later animate it in.
        if (material.own) {
            binding.btnPublish.visibility = View.VISIBLE

            val labels = material.tab

            val currentLabel = labels[binding.tabLayout.selectedTabPosition]

            if (currentLabel.num == 0) {
                binding.btnPublish.scaleX = 0f
                binding.btnPublish.scaleY = 0f
                binding.btnPublish.isEnabled = false
            }
        }

    }

    private fun setPublishButtonVisible(visible: Boolean) {
        val scaleX = binding.btnPublish.scaleX

        // Only a scale of exactly 1 counts as shown, so any value in mid-animation is treated as
        // hidden.
        val visibility = scaleX == 1f

        // Returning early avoids restarting an animation when the button is already in the
        // requested state.
        if (visibility == visible) {
            return
        }

        if (visible) {
            binding.btnPublish.isEnabled = true
            ViewCompat.animate(binding.btnPublish).scaleX(1f).scaleY(1f).setDuration(400)
                .start()
        } else {
            binding.btnPublish.isEnabled = false
            ViewCompat.animate(binding.btnPublish).scaleX(0f).scaleY(0f).setDuration(400)
                .start()
        }
    }

    private fun createLabelView(startMargin: Int, textSize: Float, color: Int): TextView {
        return TextView(this).let {
            it.setTextSize(textSize)
            it.setTextColor(CommonUtils.getColorById(color))

            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
            val lp = LinearLayout.LayoutParams(-2, -2)
            lp.marginStart = startMargin
            it.layoutParams = lp

            it
        }
    }

    private class TabPagerAdapter(
        fragmentActivity: FragmentActivity,
        private val labels: List<UserMaterial.Label>,
        private val wid: String,
        private val unid: String,
        private val userId: String,
        private val own: Boolean,
    ) : FragmentStateAdapter(fragmentActivity) {

        /**
         * Fragments are chosen by label.value: 1 builds a TypeA fragment, 2 builds a TypeB
         * fragment, and both receive the same ids and own flag.
         */
        private val fragmentFactories = mapOf<Int, (UserMaterial.Label) -> AbsCommodityMaterialsFragment>(
            1 to {
                // typeA
                CommodityMaterialsTypeAFragment.companion.newInstance(it, wid, unid, userId, own, true)
            },
            2 to {
                // typeB
                CommodityMaterialsTypeBFragment.newInstance(it, wid, unid, userId, own, true)
            }
        )

        override fun createFragment(position: Int): Fragment {
            val label = labels[position]

            // Any label.value without a factory, such as 3, throws a RuntimeException instead of
            // showing an empty page.
            return fragmentFactories[label.value]?.invoke(label)
                ?: throw RuntimeException("Not set the tab " + label.value)
        }

        override fun getItemCount(): Int {
            return labels.size
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.PUBLISH_MATERIAL)) {
            binding.btnPublish.performClick()
        } else if (event.isEvent(EventCodes.MATERIAL_ADDED) || event.isEvent(EventCodes.MATERIAL_DELETED)) {

            // Expects the material at index 0 and the tab's label value at index 1.
            val material = event.getValue<Any>(0)

            val isCommodity = material is CommodityMaterial

            // A non-Int value at index 1 makes this cast throw a ClassCastException.
            val labelValue = event.getValue(1) as Int

            // When no tab has this value, label is null and the count is not changed.
            val label = data.tab.firstOrNull { it.value == labelValue }

            // The label found above and the count TextView tagged in bindHeader are handed to the
            // block. A CommodityMaterial adds 1 and any other material subtracts 1, whichever of
            // the two events arrived. Example: num 4 with unit "x" becomes "5x" for a commodity.
            DensityUtils.safeLet(label, binding.viewInfo.findViewWithTag<TextView>(labelValue)) { label, countView ->
                label.num = if (isCommodity) label.num + 1 else label.num - 1
                countView.text = label.num.toString() + label.unit
            }
        }
    }

    override fun isFitsSystemWindows(): Boolean {
        return false
    }

    /**
     * After the base config is applied, the title text is set and both icons are enabled, with the
     * icon ids given as the literal values shown.
     */
    override fun applyConfig(config: TitleBarConfig) {
        super.applyConfig(config)
        config.hasLeftIcon = true
        config.title = "主页"
        config.hasRightIcon = true
        config.rightIcon = -1
        config.leftIcon = 0
    }
}
