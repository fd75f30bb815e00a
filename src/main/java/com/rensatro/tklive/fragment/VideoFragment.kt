/*
 * Shows a vertically paged feed of short videos in a RecyclerView driven by a
 * ViewPagerLayoutManager, starting and stopping the VideoView in each page as pages are selected
 * and released. Selecting a page also starts a timed reward cycle: a Handler message fires after a
 * fixed or configured delay and reports the watch to AdManager, while a progress ring animates
 * over the same span. The list is paged with a server cursor and is only requested after the
 * trends configuration call finishes, whether or not it succeeds. Queued draw-feed ads are spliced
 * in as extra items once enough videos have loaded. Event bus messages pause or resume playback
 * and show server status alerts over the feed.
 */
package com.rensatro.tklive.fragment

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.EventCodes
import com.rensatro.tklive.activity.web.CommonWebActivity
import com.rensatro.tklive.adapter.ShortVideoAdapter
import com.rensatro.tklive.ad.AdManager
import com.rensatro.tklive.databinding.FragmentVideoBinding
import com.rensatro.tklive.dialog.AddWxDialog
import com.rensatro.tklive.dialog.CoinDropDialog
import com.rensatro.tklive.dialog.ShareDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.http.ToastErrorObserver
import com.rensatro.tklive.model.CommonResult
import com.rensatro.tklive.model.ListModel
import com.rensatro.tklive.model.Merchant
import com.rensatro.tklive.model.ShortVideo
import com.rensatro.tklive.model.StatResp
import com.rensatro.tklive.model.TrendsInitResp
import com.rensatro.tklive.util.BUtils
import com.rensatro.tklive.util.ImageSaver
import com.blankj.utilcode.util.ToastUtils
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager
import com.sdyjjj.yjys.R
import com.landalin.xlib.eventbus.EventBus
import com.landalin.xlib.eventbus.EventMessage
import com.landalin.xlib.eventbus.EventReceiver
import com.landalin.xlib.http.ApiClient
import com.wxbocai.ads.core.entity.AdDrawFeed
import com.wxbocai.ads.core.helper.AdHelperExpressDrawFeed
import com.wxbocai.ads.core.listener.NativeExpressListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * Receives VIDEO_PLAY_STATE and SERVER_STATUS messages through onEvent, using the registrations
 * made in onCreate.
 */
class VideoFragment : BaseFragment(), EventReceiver {

    /**
     * Assigned in onCreateView; any use before that throws because the property is lateinit.
     */
    private lateinit var binding: FragmentVideoBinding

    private var adapter: ShortVideoAdapter? = null

    private var layoutManager: ViewPagerLayoutManager? = null

    /**
     * Checked together with an empty adFeeds queue before requestAds is called.
     */
    private var adRequested = false

    /**
     * Becomes true only on SERVER_STATUS 4; while true, playVideo and playCurrent return without
     * doing anything.
     */
    private var paused = false

    /**
     * Adapter index of the selected page, or -1 until onInitComplete or onPageSelected runs; the
     * handler and the ad click callback return early while it is negative.
     */
    private var currentPosition = -1

    private lateinit var currentMerchant: Merchant

    /**
     * Set by playVideo and cleared by stopVideo, so onEvent can pause or resume the active page
     * without looking its views up again.
     */
    private var currentPlayIcon: ImageView? = null

    private var currentVideoView: VideoView? = null

    /**
     * Paging cursor sent with each list request; "0" marks the first page and is replaced by
     * result.next_id after each response that takes the success branch.
     */
    private var nextId = "0"

    /**
     * Rendered feeds from onAdRenderSuccess wait here; loadVideoList removes at most one per
     * loaded page.
     */
    private var adFeeds = mutableListOf<AdDrawFeed>()

    /**
     * Stays null if initTrends fails, in which case reward_time falls back to 10 seconds and
     * has_reward to false.
     */
    private var trendsInfo: TrendsInitResp? = null

    /**
     * Videos loaded since the last ad insertion, reset to 0 when an ad is added. With pages of 18,
     * the second page takes it to 36, and if a feed is queued an ad is appended and the count
     * drops to 0.
     */
    private var videoCount = 0

    private lateinit var adHelper: AdHelperExpressDrawFeed

    /**
     * Created lazily, on the first image save.
     */
    private val imageHelper by lazy { ImageSaver() }

    /**
     * Message 0 ends the 10-second cycle of an ad item and message 1 ends the reward_time cycle of
     * a plain video. The item is read again at currentPosition when the message fires, so
     * stopRewardCycle must run on every page change to keep a late message from crediting the
     * wrong item; returning true marks the message as handled.
     */
    private val handler = Handler { msg ->
        if (currentPosition < 0)
            return@Handler true
        val item = adapter?.getItem(currentPosition) as ShortVideo?
        when (msg.what) {
            0 -> {
                if (item != null) {
                    // Marked before the network result arrives, so playCurrent never restarts the
                    // cycle for this item even if the report fails.
                    item.gotGold = true
                    // Requires item.adv.prodType to be non-null, since the !! throws otherwise.
                    AdManager.instance.trackVideoReward(item.adv?.prodType!!,
                        "ad_draw",
                        "1") { result ->
                        if (result?.ok == true) {
                            // The toast and the coin dialog appear only when the response grants a
                            // positive amount of gold.
                            if (result.gold > 0) {
                                ToastUtils.showShort(
                                    AdManager.instance.rewardMessage(
                                        "DRAW_AD_SLOT_ID",
                                        result.gold_name,
                                        result.gold
                                    )
                                )
                                CoinDropDialog.launcher.show(childFragmentManager)
                            }
                        }
                    }
                }
            }
            1 -> {
                item?.gotGold = true
                // Requires a non-null item at currentPosition, since the !! throws otherwise.
                AdManager.instance.fetchTrendsReward(currentMerchant.wid,
                    currentMerchant.unid, item!!.id)
                { response ->
                    if (response?.ok == true && response.reward_gold > 0) {
                        // Stored so the next plain video shows the progress ring; a reward_gold of
                        // 0 sets it false and hides the ring from then on, although message 1 is
                        // still scheduled for later videos.
                        trendsInfo?.info?.has_reward = true
                        ToastUtils.showShort(
                            AdManager.instance.rewardMessage(
                                "DRAW_AD_SLOT_ID",
                                response.gold_unit,
                                response.reward_gold
                            )
                        )
                        CoinDropDialog.launcher.show(childFragmentManager)
                    } else if (response?.ok == true && response.reward_gold == 0) {
                        trendsInfo?.info?.has_reward = false
                    }
                }
            }
        }
        true
    }

    /**
     * Starts the reward cycle for the selected item. It returns when no page is selected or the
     * feed is paused, clears pending messages, and goes on only for items whose gotGold is false.
     * Ad items get the ring and a 10-second message only when the ad switch is on and the slot
     * still has gold. Plain videos always get message 1 after reward_time seconds, but see the
     * ring only when has_reward is true; with reward_time 15 the delay is 15000 ms and the ring
     * runs for 15 s.
     */
    private fun playCurrent() {
        if (currentPosition < 0)
            return
        if (paused)
            return
        val item: ShortVideo? = adapter?.getItem(currentPosition) as ShortVideo?
        stopRewardCycle()
        if (item?.gotGold == false) {
            //播放广告
            if (item.adv != null) {
                if (AdManager.instance.isAdSwitch()
                    && AdManager.instance.getGold("DRAW_AD_SLOT_ID") > 0
                ) {
                    binding.donutProgress.visibility = View.VISIBLE
                    binding.donutProgress.progress = 0f
                    startProgressAnimation(true)
                    handler.sendEmptyMessageDelayed(0, 10000L)
                } else {
                    binding.donutProgress.visibility = View.GONE
                }

            } else { //播放短视频
                val watchTime = trendsInfo?.info?.reward_time ?: 10
                val hasReward = trendsInfo?.info?.has_reward ?: false
                if (hasReward) {
                    binding.donutProgress.visibility = View.VISIBLE
                    binding.donutProgress.progress = 0f
                    startProgressAnimation(false)
                } else {
                    binding.donutProgress.visibility = View.GONE
                }
                // The seconds are multiplied as an Int before widening to Long.
                handler.sendEmptyMessageDelayed(1, (watchTime * 1000).toLong())
                lifecycleScope.launch(
                    Dispatchers.IO,
                    block = BeginGoldCoroutine(AtomicReference<ShortVideo?>(item))
                )
            }
        }
    }

    /**
     * Removes only what values 0 and 1, the only messages this handler is sent.
     */
    private fun stopRewardCycle() {
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Pausing stops the current VideoView and covers the list with noFluxBg. Resuming restarts
     * playback through playVideo, which does not reschedule the reward timer.
     */
    private fun setPaused(paused: Boolean) {
        this.paused = paused
        if (paused) {
            currentVideoView?.pause()
            binding.noFluxBg.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.INVISIBLE
        } else {
            binding.noFluxBg.visibility = View.INVISIBLE
            binding.recyclerView.visibility = View.VISIBLE
            if (currentPosition > 0) {
                playVideo(currentPosition)
            }

        }
    }

    /**
     * The position is a child index in the RecyclerView's attached views, not an adapter position.
     * The method returns without a sound if the child, its video_layout or a VideoView first child
     * is missing, so pages holding other content are not started. It records the view and play
     * icon for onEvent, enables looping once the player is prepared, and makes a tap on the page
     * toggle between pause and play while fading the play icon.
     */
    private fun playVideo(position: Int) {
        if (isDetached) {
            return
        }
        if (paused) {
            return
        }
        val item = binding.recyclerView.getChildAt(position) ?: return
        val videoLayout = item.findViewById<FrameLayout>(
            R.id.video_layout
        ) ?: return
        val videoContent = videoLayout.getChildAt(0)
        if (videoContent is VideoView) {
            Log.d("player", "play$position")
            videoContent.start()
            currentVideoView = videoContent
            // The thumbnail is wrapped in an AtomicReference before being handed to
            // VideoInfoListener.
            val thumb = AtomicReference<ImageView?>(item.findViewById(R.id.img_thumb))
            videoContent.setOnInfoListener(VideoInfoListener(thumb))
            videoContent.setOnPreparedListener { mp ->
                mp.isLooping = true
            }
            val imgPlay = item.findViewById<ImageView>(R.id.img_play)
            currentPlayIcon = imgPlay
            item.setOnClickListener {
                if (videoContent.isPlaying) {
                    imgPlay.animate().alpha(1f).start()
                    videoContent.pause()
                } else {
                    imgPlay.animate().alpha(0f).start()
                    videoContent.start()
                }
            }
        }
    }

    /**
     * The current references are cleared before the view lookup, so onEvent stops touching this
     * page even if the lookup fails. stopPlayback releases the player, the thumbnail fades back in
     * to cover the blank surface, and the play icon is hidden.
     */
    private fun stopVideo(position: Int) {
        if (isDetached) {
            return
        }
        currentVideoView = null
        currentPlayIcon = null
        val item = binding.recyclerView.getChildAt(position) ?: return
        val videoLayout = item.findViewById<FrameLayout>(
            R.id.video_layout
        ) ?: return
        val videoContent = videoLayout.getChildAt(0)
        if (videoContent is VideoView) {
            Log.d("player", "stop$position")
            videoContent.stopPlayback()
            val thumb = item.findViewById<ImageView>(R.id.img_thumb)
            thumb.animate().alpha(1f).start()
            val imgPlay = item.findViewById<ImageView>(R.id.img_play)
            imgPlay.animate().alpha(0f).start()
        }
    }

    /**
     * Each channel gets this fragment's lifecycle before registering it as receiver; both channels
     * deliver to onEvent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        run {
            val channel = EventBus.registrar(EventCodes.VIDEO_PLAY_STATE)
            channel.bindLifecycle(this)
            channel.register(this)
        }
        run {
            val channel = EventBus.registrar(EventCodes.SERVER_STATUS)
            channel.bindLifecycle(this)
            channel.register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        val binding = FragmentVideoBinding.inflate(inflater, container, false)
        this.binding = binding
        return this.binding.root
    }

    /**
     * currentMerchant has to be set before the click listeners and requests below, since each of
     * them reads its wid and unid. The ring starts at 270 degrees, and loadTrends runs last
     * because it triggers the first list load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.donutProgress.startingDegree = 270
        binding.emptyBtnBg.visibility = View.INVISIBLE
        currentMerchant = BUtils.getCurrentMerchant()
        adapter = ShortVideoAdapter()
        adapter!!.setContext(requireActivity())
        // Child clicks are dispatched by the clicked view's id; each branch reads the ShortVideo
        // at the clicked adapter position.
        adapter?.setOnItemChildClickListener { baseAdapter, view, pos ->
            val item = baseAdapter.getItem(pos) as ShortVideo
            if (view.id == R.id.igvFocus) {
                Log.d("bb", "foucs")
                val map = mutableMapOf<String, String>()
                map["unid"] = currentMerchant.unid
                map["wid"] = currentMerchant.wid
                // When author is null, the nullable toString call sends the text "null".
                map["focus_xuid"] = item.author?.xuid.toString()
                ApiClient.getInstance().createService(Api::class.java)
                    .focusLiveClass(map)
                    .compose(ApiClient.applySchedulers())
                    .compose(this@VideoFragment.rxLifecycle.bindToLifecycle())
                    .subscribe(object : ApiResultCallback<CommonResult>() {
                        override fun onResult(success: Boolean, result: CommonResult?, error: Exception?) {
                            if (success) {
                                // After a successful focus call the button is hidden and the local
                                // is_focus flag is flipped.
                                view.visibility = View.INVISIBLE
                                item.is_focus = !item.is_focus
                            }
                        }
                    })

            } else if (view.id == R.id.tvLike) {
                Log.d("bb", "like")
                ApiClient.getInstance().createService(Api::class.java)
                    .praiseTrends(currentMerchant.wid, currentMerchant.unid, item.id)
                    .compose(ApiClient.applySchedulers())
                    .compose(this@VideoFragment.rxLifecycle.bindToLifecycle())
                    .subscribe({
                        if (it.ok) {
                            // The count is adjusted from the flag's old value; praise 5 with
                            // is_praise false becomes 6 and shows the red heart.
                            if (item.is_praise) {
                                item.praise -= 1
                            } else {
                                item.praise += 1
                            }
                            item.is_praise = !item.is_praise
                            val tv = view as TextView
                            if (item.is_praise) {
                                val mTop = requireActivity().resources.getDrawable(R.mipmap.heart_icon_red)
                                // setCompoundDrawables draws using the drawable's own bounds, so
                                // they are set to the minimum size first.
                                mTop.setBounds(0, 0, mTop.minimumWidth, mTop.minimumHeight)
                                tv.setCompoundDrawables(null, mTop, null, null)
                            } else {
                                val mTop =
                                    requireActivity().resources.getDrawable(R.mipmap.heart_icon)
                                mTop.setBounds(0, 0, mTop.minimumWidth, mTop.minimumHeight)
                                tv.setCompoundDrawables(null, mTop, null, null)
                            }
                            tv.text = item.praise.toString()
                        }
                    }, { e -> Log.e("bb", "like", e) })
            } else if (view.id == R.id.head_icon) {
                Log.d("bb", "点击头像")
                CommonWebActivity.launch(requireActivity(), item.user_url, "", "", "", "", false)
            } else if (view.id == R.id.tvWx) {
                Log.d("bb", "点击加微信")
                // Requires side, qrcode and info all to be present; a null desc becomes an empty
                // string.
                val dialog = AddWxDialog.factory.newInstance(item.side!!.qrcode!!.info!!.url,
                    item.side!!.qrcode!!.info!!.desc ?: "")
                dialog.setButtonClickListener { dialog, which ->
                    val f = arrayListOf(item.side!!.qrcode!!.info!!.url)
                    imageHelper.saveAllImages(requireContext(), f, ImageSaveCallback())
                }
                dialog.show(childFragmentManager, "javaClass")
            } else if (view.id == R.id.tvShare) {
                val dlg = ShareDialog.newInstance(item.shareInfo, item.id)
                dlg.setDimBackground(true)
                dlg.setCustomVisible(false)
                dlg.show(childFragmentManager, "ShareDialog")
            } else if (view.id == R.id.product_bg) {
                // A group_activity url overrides the product link; otherwise product[0] gives
                // join_spell_url when is_join_spell is true, else url. A product_type of 3 opens
                // the dialog with a save button, and every other type opens the link in a web
                // page.
                var link = "";
                if (item.product.size > 0) {
                    link = if (item.product[0]?.is_join_spell == true)
                        item.product[0]?.join_spell_url ?: ""
                    else
                        item.product[0]?.url ?: ""
                }
                if (item.group_activity != null) {
                    link = item.group_activity?.url ?: ""
                }
                if (item.product_type == 3) {
                    val dialog = AddWxDialog.factory.newInstance(link, "")
                    dialog.setButtonClickListener { dialog, which ->
                        val f = arrayListOf(link)
                        imageHelper.saveAllImages(requireContext(), f, ImageSaveCallbackAlt())
                    }
                    dialog.show(childFragmentManager, "javaClass")
                } else {
                    CommonWebActivity.open(requireActivity(), link, ", ", "", "", "")
                }
            }
        }
        layoutManager = ViewPagerLayoutManager(activity, RecyclerView.VERTICAL)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        layoutManager!!.setOnViewPagerListener(object : OnViewPagerListener {
            // When fewer than two items remain from the selected position, the next page is
            // requested; with itemCount 18 and position 17 the remainder is 1, so loadVideoList
            // runs. Position is stored before playCurrent because playCurrent reads it.
            override fun onPageSelected(position: Int, isBottom: Boolean) {
                val current = adapter?.getItem(position) as ShortVideo?
                if (current?.adv == null) {
                    playVideo(0)
                }
                val countMax = adapter!!.itemCount - position
                if (countMax < 2) loadVideoList()
                currentPosition = position
                playCurrent()
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                // A released page maps to child 0 when paging forward and child 1 when paging
                // back; pages with adv set are not stopped here.
                val i = if (isNext) 0 else 1
                if (adapter?.getItem(position)?.adv == null)
                    stopVideo(i)
            }

            override fun onInitComplete() {
                // The first page plays once layout is complete; currentPosition moves from -1 to 0
                // so playCurrent can start its cycle.
                playVideo(0)
                currentPosition = 0
                playCurrent()
            }
        })
        binding.emptyBtn.setOnClickListener {
            // The empty-state button retries the list with the current cursor.
            loadVideoList()
        }
        adHelper = AdHelperExpressDrawFeed(requireActivity(), "ad_draw", 2)
        BUtils.doCheck { }
        loadTrends()
    }

    // 请求 Draw 信息流广告
    private fun requestAds() {
        // A click is reported against the item at currentPosition, and only when that item's
        // clicked flag is still false.
        adHelper.getExpressDrawFeeds(object : NativeExpressListener {
            override fun onAdClicked(providerType: String, view: Any?) {
                if (currentPosition < 0)
                    return
                val item = AtomicReference<ShortVideo?>(adapter?.getItem(currentPosition) as ShortVideo?)
                val video = item.get()
                if (video != null && !video.clicked) {
                    AdManager.instance.trackVideoReward(
                        providerType, "ad_draw", "2", TrackVideoCallback(item))
                }
            }

            override fun onAdRenderSuccess(providerType: String, view: Any?) {
                // Every rendered view is cast to AdDrawFeed and queued for the next list page.
                adFeeds.add(view as AdDrawFeed)
            }
        })
    }

    // 加载短视频列表
    private fun loadVideoList() {
        // Requests 18 items from nextId. An empty first page, with nextId still "0", shows the
        // empty state instead; an empty later page still takes the success branch. On success at
        // most one queued ad is appended after the new items, and only if the MY_DRAW count is
        // under getTotalMax and videoCount has reached 10. Once the queue is empty, more feeds are
        // requested while the switch is on and the count is still under the limit.
        ApiClient.getInstance().createService(Api::class.java)
            .getShortVideos(currentMerchant.wid, currentMerchant.unid, 1, nextId, 18)
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers())
            .subscribe(object : ToastErrorObserver<ListModel<ShortVideo>>() {
                override fun onSuccess(result: ListModel<ShortVideo>) {
                    val items = result.list
                    if (items.size > 0 || nextId != "0") {
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.emptyBtnBg.visibility = View.INVISIBLE
                        videoCount += items.size
                        nextId = result.next_id
                        if (adFeeds.isNotEmpty()) {
                            val count = BUtils.getCount("MY_DRAW")
                            if (count < AdManager.instance.getTotalMax()) {
                                val ad = adFeeds.firstOrNull()
                                if (ad != null && videoCount >= 10) {
                                    val item = ShortVideo().apply {
                                        adv = ad
                                    }
                                    adFeeds.remove(ad)
                                    items.add(item)
                                    BUtils.incrementCount("MY_DRAW")
                                    videoCount = 0
                                }
                            }
                        }
                        if (adFeeds.isEmpty() && !adRequested) {
                            if (AdManager.instance.isAdSwitch()) {
                                val count = BUtils.getCount("MY_DRAW")
                                if (count < AdManager.instance.getTotalMax()) {
                                    requestAds()
                                }
                            }
                        }
                        adapter!!.addData(items)
                    } else {
                        binding.recyclerView.visibility = View.INVISIBLE
                        binding.donutProgress.visibility = View.GONE
                        binding.emptyBtnBg.visibility = View.VISIBLE
                    }
                }
            })
    }

    // 初始化动态配置，无论成败都加载视频列表
    private fun loadTrends() {
        ApiClient.getInstance().createService(Api::class.java)
            .initTrends(currentMerchant.wid, currentMerchant.unid)
            .compose(rxLifecycle.bindToLifecycle())
            .compose(ApiClient.applySchedulers())
            .subscribe(object : ToastErrorObserver<TrendsInitResp>() {
                override fun onSuccess(result: TrendsInitResp) {
                    trendsInfo = result
                    loadVideoList()
                }

                override fun onFailure(e: Exception) {
                    loadVideoList()
                }
            })
    }

    /**
     * Loads the ad or video animator and sets its duration to the same span the matching handler
     * message waits, 10 s for ads or reward_time otherwise, so the ring fills just as the reward
     * fires.
     */
    @SuppressLint("ResourceType")
    private fun startProgressAnimation(isAd: Boolean) {
        val set = if (isAd) {
            AnimatorInflater.loadAnimator(requireContext(), R.anim.ad_progress_anim) as AnimatorSet
        } else {
            AnimatorInflater.loadAnimator(requireContext(), R.anim.progress_anim) as AnimatorSet
        }
        set.interpolator = DecelerateInterpolator()
        val tm = if (isAd) {
            10
        } else {
            trendsInfo?.info?.reward_time ?: 10
        }
        set.duration = tm * 1000L //播放时间
        set.setTarget(binding.donutProgress)
        set.start()
    }

    override fun onDestroyView() {
        // Removing pending messages first keeps a reward message from firing after the view is
        // gone.
        stopRewardCycle()
        super.onDestroyView()
    }

    /**
     * A VIDEO_PLAY_STATE of 1 resumes playback unless the feed is paused; any other value pauses
     * it and cancels the timer. Resuming restarts the whole cycle, so a video paused at 7 of 10
     * seconds waits a full 10 seconds again. For SERVER_STATUS, 1 hides the alert and resumes a
     * paused feed, 2 and 3 show alerts, and 4 pauses.
     */
    override fun onEvent(event: EventMessage) {
        if (event.isEvent(EventCodes.VIDEO_PLAY_STATE)) {
            val state = event.getValue(Int::class.javaObjectType) as Int
            if (state == 1) {
                if (paused)
                    return
                currentVideoView?.start()
                currentPlayIcon?.animate()?.alpha(0f)?.start()
                playCurrent()
            } else {
                currentVideoView?.pause()
                currentPlayIcon?.animate()?.alpha(1f)?.start()
                stopRewardCycle()
            }
        } else if (event.isEvent(EventCodes.SERVER_STATUS)) {
            val e = event.getValue(StatResp::class.java) as StatResp
            if (e.status == 1) {
                binding.alertView.visibility = View.INVISIBLE
                if (paused) {
                    setPaused(false)
                }
            } else if (e.status == 2) {
                binding.alertTvDesc.text = "服务器已过期"
                binding.alertTvDesc2.text = "请登录管理后台续费"
                binding.alertBtn.text = "知道了"
                binding.alertBtn.setOnClickListener { binding.alertView.visibility = View.INVISIBLE }
                binding.alertView.visibility = View.VISIBLE
            } else if (e.status == 3) {
                binding.alertTvDesc.text = "系统访问量过大"
                val style =
                    SpannableStringBuilder("你正在排队第" + e.queueNum + "位，请稍后重试")
                val span = ForegroundColorSpan(Color.RED)
                // The span starts at 6, the length of the text before the number, and covers its
                // digits; a queueNum of 42 colours characters 6 to 8.
                style.setSpan(span, 6, 6 + e.queueNum.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.alertTvDesc2.text = style
                binding.alertBtn.text = "立即刷新"
                binding.alertBtn.setOnClickListener {
                    // Refresh runs the check again and hides the alert only when it returns status
                    // 1.
                    BUtils.doCheck {
                        if (it.status == 1) {
                            binding.alertView.visibility = View.INVISIBLE
                        }
                    }
                }
                binding.alertView.visibility = View.VISIBLE
            } else if (e.status == 4) {
                setPaused(true)
            }
        }
    }
}
