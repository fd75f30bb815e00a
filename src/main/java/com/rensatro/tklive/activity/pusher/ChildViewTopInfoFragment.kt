/*
 * Drives the top information bar of a live push screen: avatar, counts, VIP and online-audience
 * previews, level, rank labels, remaining data allowance and network speed. Setup runs in three
 * stages: onCreateView inflates the binding, onViewCreated starts the fans-group load and the
 * repeating allowance poll, and bindLive later stores the LiveInit that bindViews and the public
 * setters read. One click listener routes each tappable view to its dialog, page or toast. The
 * host pushes later updates through the public setters, and the item box is re-anchored on
 * orientation changes.
 */
package com.rensatro.tklive.activity.pusher

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.rensatro.tklive.activity.web.CommonWebActivity
import com.rensatro.tklive.common.LiveSession
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.FragmentLiveViewTopInfoBinding
import com.rensatro.tklive.dialog.AudienceDialog
import com.rensatro.tklive.dialog.FansGroupDialog
import com.rensatro.tklive.dialog.GiftRankDialog
import com.rensatro.tklive.dialog.InvitationRankDialog
import com.rensatro.tklive.dialog.LiveMatchDialog
import com.rensatro.tklive.dialog.TaskDialog
import com.rensatro.tklive.DensityUtils
import com.rensatro.tklive.fragment.BaseFragment
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.FansGroup
import com.rensatro.tklive.model.FluxInfo
import com.rensatro.tklive.model.LevInfo
import com.rensatro.tklive.model.LiveInit
import com.rensatro.tklive.model.LiveRoom
import com.rensatro.tklive.util.CommonUtils
import com.rensatro.tklive.view.PileAvatarView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * mBinding must exist before bindLive is called, and bindLive must run before setOnlineUsers,
 * openActivityPage or refreshActivityInfo, because they read the lateinit mLiveInit.
 */
class ChildViewTopInfoFragment : BaseFragment() {
    private lateinit var mBinding: FragmentLiveViewTopInfoBinding
    private lateinit var mLiveInit: LiveInit
    private var fansGroup: FansGroup? = null
    /**
     * Readable from outside but written only by the allowance poll, so it stays null until the
     * first poll succeeds.
     */
    var fluxInfo: FluxInfo? = null
        private set
    
    /**
     * One listener is shared by every tappable view and picks the action by comparing view
     * identity, so a new clickable view needs both a branch here and a setOnClickListener call.
     */
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            if (v == mBinding.closeIcon) {
                requireActivity().onBackPressed()
            } else if (v == mBinding.fanGroupIcon) {
                // fanGroupIcon gets this listener only after loadFansGroup succeeds, so the dialog
                // is only opened from here once a group has been loaded.
                FansGroupDialog().apply {
                    setGroup(fansGroup)
                }.show(childFragmentManager, "javaClass")
            } else if (v == mBinding.vipLayout) {
                showAudienceDialog(true)
            } else if (v == mBinding.usersLayout) {
                showAudienceDialog(false)
            } else if (v == mBinding.levelText) {
                TaskDialog().show(childFragmentManager, "javaClass")
            } else if (v == mBinding.giftRankText) {
                GiftRankDialog.newInstance().show(childFragmentManager, "javaClass")
            } else if (v == mBinding.invitationRankText) {
                InvitationRankDialog.newInstance().show(childFragmentManager, "javaClass")
            } else if (v == mBinding.fluxLeftText) {
                ToastUtils.showShort("可在微信直播间功能菜单-充流量入口进行流量充值")
            } else if (v == mBinding.liveMatchText) {
                openActivityPage()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentLiveViewTopInfoBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * 格式化具体数量
     */
    private fun formatCount(count: Int): String {
        // Integer division drops the remainder: 9999 gives "9999", 25000 gives "2w+" and 10000
        // gives "1w+".
        return if (count < 10000) {
            "$count"
        } else {
            "${count / 10000}w+"
        }
    }
    
    private fun initAvatarAdapter() {
        // Glide requests are tied to this fragment, so loads stop with its lifecycle. createView
        // supplies circular views for the pile.
        mBinding.pileAvatarView.setAdapter(object : PileAvatarView.Adapter() {
            override fun bindView(view: View, url: String) {
                Glide.with(this@ChildViewTopInfoFragment)
                    .load(url)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(view as ImageView)
            }

            override fun createView(parent: ViewGroup): ImageView {
                return CircleImageView(requireContext())
            }
        })
    }
    
    /**
     * Reads only mLiveInit, so it must run after mLiveInit is assigned. The gift rank label is
     * shown only when live_gifts is true.
     */
    private fun bindViews() {
        Glide.with(this)
            .load(mLiveInit.head_url)
            .error(R.mipmap.default_avatar)
            .into(mBinding.avatarImage)
        
        mBinding.attentionCountText.text = mLiveInit.fans_num
        mBinding.zanCountText.text = mLiveInit.like_num
        
        mBinding.fanGroupIcon.background = CommonUtils.createRoundedDrawable(Color.WHITE,DensityUtils.dp2px(12).toFloat())
        mBinding.fanGroupIcon.setImageResource(R.mipmap.icon_fans_badge1 )

        mBinding.invitationRankText.visibility = View.VISIBLE
        if (mLiveInit.live_gifts) {
            mBinding.giftRankText.visibility = View.VISIBLE
        } else {
            mBinding.giftRankText.visibility = View.GONE
        }
        
        mBinding.vipLayout.setOnClickListener(clickListener)
        mBinding.usersLayout.setOnClickListener(clickListener)
        mBinding.levelText.setOnClickListener(clickListener)
        mBinding.giftRankText.setOnClickListener(clickListener)
        mBinding.invitationRankText.setOnClickListener(clickListener)
        mBinding.liveMatchText.setOnClickListener(clickListener)
        
        // The adapter has to be set before setOnlineUsers below hands avatars to the pile view.
        initAvatarAdapter()
        
        setUserLevel(mLiveInit.lev)
        setVipUsers(mLiveInit.vip)
        setOnlineUsers(mLiveInit.online_user)
        updateActivityLabel()
    }
    
    private fun openActivityPage() {
        // Destructuring takes component2, component4 and component5 of activity and throws if
        // activity is null. The end time is multiplied by 1000 before it is compared with the
        // server time: an end value of 100 is compared against 100000.
        val (_, id, _, url, iEnd_time) = mLiveInit.activity!!
        // After the activity has ended, show the result dialog instead of the web page
        if (CommonUtils.getServerTime() >= iEnd_time * 1000) {
            val dialog = LiveMatchDialog.FACTORY.create(id,url)
            dialog.show(childFragmentManager, LiveMatchDialog::class.java.name)
        } else {
            // The sub-page flag is raised before the web page launches, so the shared session
            // already sees it when the new activity starts.
            LiveSession.isSubPageOpen = true
            CommonWebActivity.launch(
                requireActivity(),
                url,
                LiveSession.liveId,
                LiveSession.wid,
                LiveSession.groupId,
                LiveSession.unid,
                false
            )
        }
    }
    
    /**
     * On success the group is cached for the dialog and for setGangTotal. The subscription ends
     * with the fragment lifecycle.
     */
    private fun loadFansGroup() {
        ApiClient.getInstance().createService(Api::class.java)
            .initFansGroup(LiveSession.buildParams())
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<FansGroup>() {
                override fun onSuccess(result: FansGroup) {
                    fansGroup = result
                    mBinding.fanGroupIcon.setOnClickListener(clickListener)
                }
            })
    }
    
    private fun loadFluxInfo() {
        // The interval fires immediately and then every five minutes. Each tick triggers a fresh
        // request, and the chain is disposed with the lifecycle.
        Observable.interval(0, 5, TimeUnit.MINUTES)
            .flatMap(this::requestFluxInfo)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<FluxInfo>() {
                override fun onSuccess(result: FluxInfo) {
                    fluxInfo = result
                    // When the merchant's allowance is used, the label is hidden. Otherwise it
                    // shows number and unit, and LiveSession.hideFlux decides its visibility, so
                    // each poll resets any visibility set elsewhere.
                    if (result.isUseMerchantFlux) {
                        mBinding.fluxLeftText.visibility = View.GONE
                    } else {
                        mBinding.fluxLeftText.text = String.format("流量%s%s", result.flux?.number, result.flux?.unit)
                        mBinding.fluxLeftText.setOnClickListener(clickListener)
                        mBinding.fluxLeftText.visibility = if (LiveSession.hideFlux) View.GONE else View.VISIBLE
                    }
                }
            })
    }
    
    /**
     * The tick count is ignored. Every tick builds the same request from the current session
     * parameters.
     */
    private fun requestFluxInfo(it: Long) =
        ApiClient.getInstance().createService(Api::class.java)
            .getAvailableFlux(LiveSession.buildParams())
    
    /**
     * Levels 1 to 4 map to icons. Any other level returns 0, which
     * setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
     */
    private fun getLevIconRes(lev: Int): Int {
        return when (lev) {
            1 -> R.mipmap.icon_lev_yb
            2 -> R.mipmap.icon_lev_jb
            3 -> R.mipmap.icon_lev_hb
            4 -> R.mipmap.icon_lev_wb
            else -> 0
        }
    }
    
    private fun updateActivityLabel() {
        if (mLiveInit.activity != null) {
            mBinding.liveMatchText.visibility = View.VISIBLE
            // Rank 0 shows the generic contest title. Any other rank is embedded in the text, so
            // rank 3 shows 争霸赛第3名.
            mBinding.liveMatchText.text = if (mLiveInit.activity!!.rank == 0) "主播争霸赛" else "争霸赛第${mLiveInit.activity!!.rank}名"
        } else {
            mBinding.liveMatchText.visibility = View.GONE
        }
    }
    
    private fun updateItemBoxLayout(isLandscape: Boolean) {
        val itemBox = mBinding.itemBox
        val layoutParams = itemBox.layoutParams as ConstraintLayout.LayoutParams
        if (isLandscape) {
            // Each branch clears the anchors the other branch sets, so no stale constraints remain
            // when the orientation flips.
            layoutParams.leftToLeft = ConstraintSet.UNSET
            layoutParams.rightToRight = ConstraintSet.UNSET
            layoutParams.topToBottom = ConstraintSet.UNSET
            // In landscape, the box sits between viewUserInfo and viewVIP and is vertically
            // centred on viewUserInfo. In portrait, it spans the parent width below viewUserInfo.
            layoutParams.leftToRight = R.id.viewUserInfo
            layoutParams.rightToLeft = R.id.viewVIP
            layoutParams.topToTop = R.id.viewUserInfo
            layoutParams.bottomToBottom = R.id.viewUserInfo
        } else {
            layoutParams.leftToRight = ConstraintSet.UNSET
            layoutParams.rightToLeft = ConstraintSet.UNSET
            layoutParams.topToTop = ConstraintSet.UNSET
            layoutParams.bottomToBottom = ConstraintSet.UNSET
            layoutParams.leftToLeft = ConstraintSet.PARENT_ID
            layoutParams.rightToRight = ConstraintSet.PARENT_ID
            layoutParams.topToBottom = R.id.viewUserInfo
        }
        // Assigning the params back makes the view apply the changed constraints.
        itemBox.layoutParams = layoutParams
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientations other than landscape and portrait leave the layout unchanged. The layout is
        // only adjusted when the configuration changes, not when the view is first created.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> updateItemBoxLayout(true)
            Configuration.ORIENTATION_PORTRAIT -> updateItemBoxLayout(false)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Only the close button is wired here. The other listeners are attached in bindViews or
        // after their data loads.
        mBinding.closeIcon.setOnClickListener(clickListener)
        
        loadFansGroup()
        loadFluxInfo()
    }
    
    private fun showAudienceDialog(isVip: Boolean) {
        val dialog = AudienceDialog().apply {
            setVipSelected(isVip)
        }
        dialog.show(childFragmentManager, "javaClass")
    }
    
    fun setOnlineUsers(displayUsers: LiveInit.DisplayUsers?) {
        if (displayUsers != null) {
            val avatars = ArrayList<String?>()
            for (usersInfo in displayUsers.list) {
                avatars.add(usersInfo.thumb_pic)
            }
            mBinding.pileAvatarView.setAvatars(avatars)
        }
        
        // The popularity text comes from mLiveInit, not from the argument, and the layout is shown
        // even when displayUsers is null.
        mBinding.popularityValueText.text = mLiveInit.popularity
        mBinding.usersLayout.visibility = View.VISIBLE
    }
    
    fun bindLive(liveInfo: LiveRoom, liveInit: LiveInit) {
        mLiveInit = liveInit
        bindViews()
    }
    
    fun setUserLevel(levInfo: LevInfo?) {
        if (levInfo != null) {
            // The icon comes from the current level, and the star count is shortened by
            // formatCount, so 25000 stars shows "• 2w+星光".
            mBinding.levelText.setCompoundDrawablesWithIntrinsicBounds(getLevIconRes(levInfo.current.lev), 0, 0, 0)
            mBinding.levelText.text = String.format(Locale.getDefault(), "• %s星光", formatCount(levInfo.current.star))
            if (mBinding.levelText.visibility != View.VISIBLE) {
                mBinding.levelText.visibility = View.VISIBLE
            }
        }
    }
    
    fun setVipUsers(displayUsers: LiveInit.DisplayUsers?) {
        if (displayUsers != null) {
            mBinding.vipCountText.text = displayUsers.total.toString()
            // A positive total requires at least one entry in list, because the first entry
            // supplies the avatar and the VIP border.
            if (displayUsers.total > 0) {
                // 2.5f.toInt() truncates to 2, so the padding is dp2px(2).
                val padding = DensityUtils.dp2px(2.5f.toInt())
                mBinding.vipAvatarImage.setPadding(padding, padding, padding, padding)
                val usersInfo = displayUsers.list[0]
                Glide.with(this)
                    .load(usersInfo.thumb_pic)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(mBinding.vipAvatarImage)
                // The border frame loads only when the session knows this VIP level. Otherwise
                // vipAvatarBorder keeps whatever it showed before.
                val vipLev = LiveSession.getVipLev(usersInfo.getLevInt())
                if (vipLev != null) {
                    Glide.with(this)
                        .load(vipLev.picture_widget)
                        .into(mBinding.vipAvatarBorder)
                }
            } else {
                // With no VIP users, the padding is cleared and a default image is used, so the
                // layout is still shown with a count of 0.
                mBinding.vipAvatarImage.setPadding(0, 0, 0, 0)
                mBinding.vipAvatarImage.setImageResource(R.mipmap.vip_default_avatar)
            }
            mBinding.vipLayout.visibility = View.VISIBLE
        }
    }
    
    fun showSpeedView() {
        // The next successful allowance poll can make the allowance label visible again.
        mBinding.fluxLeftText.visibility = View.GONE
        mBinding.netSpeedText.visibility = View.VISIBLE
    }
    
    fun setCounts(attention: String, popularity: String) {
        mBinding.attentionCountText.text = attention
        mBinding.popularityValueText.text = popularity
    }
    
    /**
     * Updates the loaded group object that the fans dialog is given. Before the group loads, the
     * call does nothing.
     */
    fun setGangTotal(total: Int) {
        if (fansGroup != null) {
            fansGroup!!.gang_total = total
        }
    }
    
    fun refreshActivityInfo() {
        updateActivityLabel()
        // The dialog is found by the same tag openActivityPage uses, so it refreshes only if it is
        // currently attached.
        val fragmentByTag = childFragmentManager.findFragmentByTag(LiveMatchDialog::class.java.name)
        if (fragmentByTag != null) {
            val dialog = fragmentByTag as LiveMatchDialog
            dialog.refresh()
        }
    }
    
    fun updateSpeed(videoBitrate: Int, audioBitrate: Int, netSpeed: Int) {
        // The colour is chosen from the combined bitrate minus netSpeed. For example, 800 + 64 -
        // 300 = 564 is above 400, so the first colour is used, and 150 falls into the last branch.
        val speed = videoBitrate + audioBitrate - netSpeed
        val color: Int
        if (speed > 400) {
            color = -126632
        } else if (speed > 200) {
            color = -26368
        } else {
            color = -9588153
        }
        
        // netSpeed is divided by 8, then divided by 1024 above 1024. For example, 9000 gives 1125,
        // shown as "1.1MB/s", and 4000 gives "500.0KB/s".
        val kb = netSpeed / 8.toFloat()
        val speedText: String
        if (kb > 1024) {
            speedText = String.format(Locale.getDefault(), "%.1fMB/s",  kb / 1024)
        } else {
            speedText = String.format(Locale.getDefault(), "%.1fKB/s", kb)
        }
        
        mBinding.netSpeedText.setTextColor(color)
        mBinding.netSpeedText.text = speedText
    }
    
    fun setLikeCount(count: String) {
        mBinding.zanCountText.text = count
    }
}
