/*
 * Shows a grid of reward-video slots inside the web task page, one slot per allowed watch, with
 * already-counted slots marked as watched. Tapping an unwatched slot loads a rewarded ad through
 * `AdHelperReward`, and the ad is shown as soon as it loads. When the ad closes, a verified reward
 * is reported to `AdManager`, the local count in `BUtils` is raised, and both the grid and the
 * mask are rebuilt from that count. Two flags are shared across callbacks: `adPending` blocks a
 * second load while one is in flight, and `rewardEarned` records whether the current showing was
 * verified.
 */
package com.rensatro.tklive.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.activity.web.CommonWebFragment
import com.rensatro.tklive.adapter.GoldRewardAdapter
import com.rensatro.tklive.ad.AdManager
import com.rensatro.tklive.dialog.CoinDropDialog
import com.rensatro.tklive.model.WatchVideo
import com.rensatro.tklive.util.BUtils
import com.blankj.utilcode.util.ToastUtils
import com.sdyjjj.yjys.R
import com.landalin.xlib.config.TitleBarConfig
import com.wxbocai.ads.core.helper.AdHelperReward
import com.wxbocai.ads.core.listener.RewardListener

open class HomeTaskFragment : CommonWebFragment() {

    companion object {
        /**
         * Stores the five values in the arguments bundle under fixed string keys, so they are
         * restored with the fragment when the system recreates it.
         */
        fun newInstance(
            url: String,
            liveId: String,
            wid: String,
            groupId: String,
            unid: String,
            ): HomeTaskFragment {
            val fragment = HomeTaskFragment()
            fragment.arguments = bundleOf(
                "URL" to url,
                "live_id" to liveId,
                "wid" to wid,
                "group_id" to groupId,
                "unid" to unid,
            )
            return fragment
        }
    }

    /**
     * Created once per fragment instance, and `populateVideos` replaces its whole list on each
     * refresh.
     */
    private val adapter = GoldRewardAdapter()

    override fun setupWebConfig(config: TitleBarConfig) {
        super.setupWebConfig(config)
        config.title = "任务中心"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_task, container, false)
    }

    /**
     * Assigned in `onViewCreated` after the item click listener is set, so it is set before any
     * tap can call `load`.
     */
    private lateinit var adHelperReward: AdHelperReward

    private var maskView: LinearLayout? = null
    /**
     * Set when a load starts and cleared on failure, on a close without reward, or when the reward
     * report answers, so only one ad request runs at a time.
     */
    private var adPending = false
    private var rewardEarned = false

    override fun onResume() {
        super.onResume()
        // The reward count may change while the page is away, so the mask is recomputed each time
        // the fragment returns.
        updateMaskVisibility()
    }

    /**
     * The mask is hidden when `isAdAlert()` is false. Otherwise it depends on the count: with
     * count 3 and max 5 it is visible, and with count 5 and max 5 it is hidden.
     */
    private fun updateMaskVisibility() {
        val adManager = AdManager.instance
        if (!adManager.isAdAlert()) {
            maskView?.visibility = View.INVISIBLE
            return
        }
        val rewardCount = BUtils.getAdRewardCount()
        val max = adManager.getMax("947416434")
        if (rewardCount >= max) {
            maskView?.visibility = View.INVISIBLE
        } else {
            maskView?.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@HomeTaskFragment.adapter
            layoutManager = GridLayoutManager(requireContext(), 5)
        }
        maskView = view.findViewById<LinearLayout>(R.id.mask)
        // Giving the mask a click listener makes it clickable, so taps that land on it are
        // consumed and only logged.
        maskView?.setOnClickListener {
            Log.d("wang", "ignore")
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            val video = adapter.getItem(position) as WatchVideo
            // Watched slots and taps during a pending ad do nothing.
            if (!adPending && !video.watched) {
                adPending = true
                adHelperReward.load()
            }
        }
        populateVideos()

        // 初始化激励视频
        adHelperReward = AdHelperReward(requireActivity(), "ad_reward", object : RewardListener {

            override fun onAdVideoCached(providerType: String?) {
                super.onAdVideoCached(providerType)
            }

            override fun onAdShow(providerType: String) {
                // Cleared at each showing so that a verification from an earlier ad cannot carry
                // over.
                rewardEarned = false
                AdManager.instance.trackVideoReward(providerType, "ad_reward", "1") { _ -> }
            }

            override fun onAdVideoComplete(providerType: String?) {
                super.onAdVideoComplete(providerType)
            }

            override fun onAdRewardVerify(providerType: String) {
                rewardEarned = true
            }

            override fun onAdStartRequest(appId: String?) {
                super.onAdStartRequest(appId)
            }
            // Loading and showing are chained here, so one tap leads straight to playback.
            override fun onAdLoaded(providerType: String) {
                super.onAdLoaded(providerType)
                // 广告加载成功，立即展示
                adHelperReward.show()
            }

            override fun onAdFailedAll(msg: String?) {
                super.onAdFailedAll(msg)
            }

            override fun onAdClose(providerType: String) {
                // The count is incremented before the asynchronous report returns, so
                // `populateVideos` just below already marks the new slot as watched. In this path,
                // `adPending` stays set until the report callback runs.
                if (rewardEarned) {
                    AdManager.instance.trackVideoReward(providerType, "ad_reward", "2") { result ->
                        if (result?.ok == true && result.gold > 0) {
                            val message = AdManager.instance.rewardMessage("947416434", result.gold_name, result.gold)
                            CoinDropDialog.launcher.show(childFragmentManager)
                            ToastUtils.showShort(message)
                        }
                        adPending = false
                    }
                    BUtils.incrementAdRewardCount()
                } else {
                    adPending = false
                }
                populateVideos()
                updateMaskVisibility()
            }

            override fun onAdExpose(platform: String?) {
                super.onAdExpose(platform)
            }

            override fun onAdClicked(platform: String?) {
                super.onAdClicked(platform)
            }

            override fun onAdFailed(providerType: String, msg: String?) {
                super.onAdFailed(providerType, msg)
                // Clearing the flag on failure lets the user tap again to retry.
                adPending = false
            }
        })
    }

    private fun populateVideos() {
        val list = mutableListOf<WatchVideo>()
        val rewardCount = BUtils.getAdRewardCount()
        val max = AdManager.instance.getMax("947416434")
        // With max 5 and count 2, the slots are "1" to "5", and the first two are marked watched.
        // A max of 0 or less gives an empty list.
        for (i in 1..max) {
            list.add(WatchVideo(i.toString(), i <= rewardCount))
        }
        adapter.setList(list)
        adapter.notifyDataSetChanged()
    }
}
